/*
 * Tests the app update flow started from SplashActivity. A mocked config offers version 9.9.9, the
 * test taps the dialog's positive button, and a wrapping Dispatcher serves the download. A real
 * zip from the build must lead to an install intent through the app's FileProvider, while an HTML
 * body must give a refusal toast and no started activity. The third test calls AppUpdater directly
 * with a mandatory update and checks that the dialog has no cancel path.
 */
package com.example.umuttv.update

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.example.umuttv.API_PORT
import com.example.umuttv.apiServer
import com.example.umuttv.data.model.DevConfigData
import com.example.umuttv.splash.SplashActivity
import com.example.umuttv.waitUntil
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private lateinit var server: MockWebServer

    @After
    fun stop() = server.shutdown()

    /** Serves a config offering 9.9.9, and [update] as the download; taps the dialog's update button. */
    private fun updateFromSplash(update: MockResponse): SplashActivity {
        server = apiServer {
            // Matched by prefix because the recorded path includes any query string.
            if (it.path!!.startsWith("/api/tvapp/dev")) {
                """{"code":1,"data":{"app_version_name":"9.9.9","is_open_update":1,"android_download_url":"http://127.0.0.1:$API_PORT/update.apk"}}"""
            } else null
        }
        // Keeps apiServer's dispatcher and wraps it, so /update.apk gets the given response and
        // everything else goes to the original routes.
        val routes = server.dispatcher
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                if (request.path == "/update.apk") update else routes.dispatch(request)
        }
        val app = RuntimeEnvironment.getApplication()
        // Robolectric reports that the app may request package installs.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return splash
    }

    @Test
    fun updateButtonDownloadsApkAndStartsInstallerThroughFileProvider() {
        // The build's compiled resources are a zip with this app's manifest, as an APK is.
        val apk = Buffer().write(File("target/resources.ap_").readBytes())
        val splash = updateFromSplash(MockResponse().setBody(apk))
        var install: Intent? = null
        // also captures the started intent into install; waitUntil repeats until an activity has
        // been started.
        waitUntil { shadowOf(splash).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("content", install!!.data!!.scheme)
        // A content URI under the app's FileProvider authority, rather than a raw file path.
        assertEquals("com.example.umuttv.fileprovider", install!!.data!!.authority)
    }

    @Test
    fun downloadedHtmlPageIsRefused() {
        val splash = updateFromSplash(MockResponse().setBody("<html>not an apk</html>"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载内容不是有效APK" }
        // After the refusal no installer activity has been started.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun mandatoryUpdateOffersNoWayAround() {
        // Every request gets a null reply; this test only needs the activity, not any server data.
        server = apiServer { null }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // isMustUpdate = 1 marks the update as mandatory.
        AppUpdater(splash).checkAndPrompt(DevConfigData(appVersionName = "9.9.9", isMustUpdate = 1, androidDownloadUrl = "http://127.0.0.1:$API_PORT/update.apk"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button is hidden and the dialog cannot be cancelled, so the update cannot
        // be skipped.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        assertEquals(false, shadowOf(dialog).isCancelable)
    }
}
