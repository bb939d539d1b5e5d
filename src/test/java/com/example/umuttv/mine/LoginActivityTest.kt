/*
 * Drives LoginActivity under Robolectric against a mock API server, checking the QR-code login
 * flow and the phone-code login flow end to end. Each test's handler appends the request path to
 * the shared paths list. count matches substrings of those paths, so the handler can give the
 * first call to an endpoint one reply and later calls another. press clicks labelled views
 * anywhere in the window in the order given. pollRound moves the main looper's virtual clock past
 * one polling round so the activity's timed status checks fire.
 */
package com.example.umuttv.mine

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.umuttv.apiServer
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.texts
import com.example.umuttv.waitUntil
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Thread-safe list because the mock server's thread appends while the test thread counts and
     * reads it. JUnit builds a new test instance per method, so each test starts with it empty.
     */
    private val paths = CopyOnWriteArrayList<String>()

    @Before
    fun clean() {
        // Drops any session left by an earlier test, so the login screen starts logged out and
        // later token checks see only this test's login.
        LocalStore.clearUser()
        // Sets Chinese so the labels and messages the tests match, such as "刷新二维码", are the ones
        // shown.
        LocalStore.setLanguage("zh")
    }

    /**
     * Flattens the view tree depth-first with each parent before its children; a ViewGroup holding
     * two TextViews yields three views.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun LoginActivity.press(vararg labels: String) = labels.forEach { label ->
        views(window.decorView).first { it is TextView && it.isClickable && it.text == label }.performClick()
        waitUntil { true }
    }

    /** Advances virtual time by one 2.5 s polling round, then waits for the replies it caused. */
    private fun pollRound(done: () -> Boolean) {
        // 2600 ms is just past the 2.5 s round, so exactly one round of timed work is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        waitUntil(done = done)
    }

    /**
     * Matches anywhere in the path including its query, so "check_status" also counts
     * "check_status?key=k2".
     */
    private fun count(path: String) = paths.count { it.contains(path) }

    @Test
    fun qrCodeExpiresRefreshesThenConfirmedScanLogsIn() {
        // Epoch seconds 100 in the past, so the first code is already expired when it arrives.
        val past = System.currentTimeMillis() / 1000 - 100
        val server = apiServer { request ->
            paths += request.path!!
            // Routes on the path without its query, while paths keeps the query for later
            // assertions.
            when (request.requestUrl!!.encodedPath) {
                "/api/login/generate_qrcode" -> if (count("generate_qrcode") == 1)
                    """{"code":1,"data":{"key":"k1","qrcode":"umuttv-login:k1","expired_at":$past}}"""
                else """{"code":1,"data":{"key":"k2","qrcode":"umuttv-login:k2","expired_at":0}}"""
                "/api/login/check_status" -> if (count("check_status") == 1) """{"code":1,"status":0,"message":"等待扫码"}"""
                else """{"code":1,"data":{"status":1,"token":"tok-qr","user":{"id":"7","nickname":"Ali"}}}"""
                else -> null
            }
        }
        // The finally block shuts the server down even when an assertion fails.
        try {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            waitUntil { texts(activity.window.decorView).any { it.startsWith("二维码已过期") } }
            // An expired code is not polled; refresh asks for a new one, which is drawn locally.
            pollRound { true }
            // A full round has passed with no status request, which shows an expired code is not
            // polled.
            assertEquals(0, count("check_status"))
            activity.press("刷新二维码")
            waitUntil { activity.qrImage.drawable != null }
            assertEquals("k2", activity.viewModel.state.value.qrCode!!.key)
            // The reply gave expired_at 0, yet the message still names 120 seconds.
            assertTrue(activity.messageText.text.toString(), activity.messageText.text.contains("120秒后过期"))
            // First round: still waiting; second round: confirmed, the session is saved.
            pollRound { count("check_status") == 1 }
            // The poll carries the new key k2, not k1.
            assertTrue(paths.last(), paths.last().endsWith("check_status?key=k2"))
            waitUntil { activity.messageText.text.startsWith("等待扫码") }
            // After the waiting answer the screen stays open.
            assertFalse(activity.isFinishing)
            pollRound { activity.isFinishing }
            assertEquals("tok-qr", LocalStore.token())
            assertEquals("Ali", LocalStore.getUser().nickName)
            // On success a toast is shown as well as the session being stored.
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun phoneCodeChecksNumberAndCodeThenLogsIn() {
        val server = apiServer { request ->
            paths += request.path!!
            when (request.requestUrl!!.encodedPath) {
                "/api/login/get_code" -> """{"code":1,"message":"验证码已发送"}"""
                "/api/login/login_code" -> """{"code":1,"token":"tok-phone","user":{"id":"9","nickname":"Umut"}}"""
                else -> null
            }
        }
        try {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // The QR request on start gets a null reply here; the test waits only for it to have
            // been sent.
            waitUntil { count("generate_qrcode") == 1 }
            activity.press("手机登录")
            // Ten digits are one short; the code request is refused on screen and nothing reaches
            // get_code.
            activity.press("1", "3", "8", "0", "0", "1", "3", "8", "0", "0", "获取验证码")
            assertEquals("请输入11位手机号", activity.phoneMessageText.text.toString())
            assertEquals(0, count("get_code"))
            // The eleventh digit completes 13800138000, so the request is now sent.
            activity.press("0", "获取验证码")
            waitUntil { activity.phoneMessageText.text == "验证码已发送" }
            assertTrue(paths.last(), paths.last().endsWith("get_code?phone=13800138000"))
            // A successful send turns the button into a 60-second countdown.
            assertEquals("60秒", activity.getCodeButton.text.toString())
            // A code shorter than 4 digits is refused locally; the fourth digit makes it pass.
            activity.press("1", "2", "3", "登录")
            assertEquals("请输入验证码", activity.phoneMessageText.text.toString())
            activity.press("4", "登录")
            waitUntil { activity.isFinishing }
            // The login request carries phone, the four-digit code and an empty pid.
            assertTrue(paths.any { it.endsWith("login_code?phone=13800138000&code=1234&pid=") })
            assertEquals("tok-phone", LocalStore.token())
            assertEquals("Umut", LocalStore.getUser().nickName)
        } finally {
            server.shutdown()
        }
    }
}
