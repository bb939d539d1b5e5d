/*
 * Starts the app from its launcher intent with no server answering. It checks that the splash
 * hands over to MainActivity and that the home shows the built-in cards. It then reads the
 * diagnostics log for the start entry and the failed config and home calls, and checks that
 * clearing it leaves it empty.
 */
package com.example.umuttv

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.example.umuttv.diagnostics.Diagnostics
import com.example.umuttv.home.MainActivity
import com.example.umuttv.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherWithoutServerEndsOnHomeWithBuiltInCards() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher entry has to be SplashActivity for the routing below to be tested.
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        // The splash finishes only in openHome, so this waits until the failed config load has
        // been routed.
        waitUntil { splash.get().isFinishing }
        val next: Intent = shadowOf(splash.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        waitUntil { texts(home.get().window.decorView).contains("飞驰人生3") }
        // Both home endpoints fail, and the built-in rows stay.
        waitUntil { Diagnostics.read(app).contains("/api/tvapp/home") }
        val log = Diagnostics.read(app)
        assertTrue(log, log.contains("[app_start]"))
        // SplashRepository tries the TV config first, so that path's failure is logged.
        assertTrue(log, log.contains("[api_failed] GET /api/tvapp/dev"))
        assertTrue(log, log.contains("[api_failed] GET /api/enew/home"))
        assertTrue(texts(home.get().window.decorView).contains("飞驰人生3"))
        Diagnostics.clear(app)
        assertEquals("", Diagnostics.read(app))
    }
}
