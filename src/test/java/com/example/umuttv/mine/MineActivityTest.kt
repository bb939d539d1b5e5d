/*
 * Exercises MineActivity on a 1920x1080 TV configuration against a mock server. It covers profile
 * loading and logout, package and pay-type choice with the payment QR and its status polling,
 * overlapping pay replies, and the favourites grid. Views are found through their tags with
 * tagged. qrText decodes the QR bitmap with ZXing, so assertions compare the encoded text rather
 * than pixels. @Before stores a session with token t1, and some handlers reply only when that
 * token header is present.
 */
package com.example.umuttv.mine

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.data.local.UserSession
import com.example.umuttv.detail.VideoDetailActivity
import com.example.umuttv.detail.VideoDetailUi
import com.example.umuttv.apiServer
import com.example.umuttv.favorite.FavoriteRepository
import com.example.umuttv.settle
import com.example.umuttv.texts
import com.example.umuttv.waitUntil
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/** A TV-sized screen: the page is laid out in raw pixels for 1920x1080. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
class MineActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: MockWebServer? = null

    @Before
    fun login() {
        LocalStore.clearUser()
        // This stored session is what the screen can show before any server reply, and its token
        // is checked by the handlers.
        LocalStore.saveUser(UserSession(token = "t1", uid = "u0", nickName = "Local"))
    }

    @After
    fun stop() {
        server?.shutdown()
    }

    @Test
    fun profileFromLocalThenServerAndLogoutClearsSession() {
        // Holds back the user_info reply until the test has seen the stored nickname on screen.
        val gate = CountDownLatch(1)
        server = apiServer { request ->
            if (request.requestUrl!!.encodedPath != "/api/xuser/user_info" || request.getHeader("token") != "t1") null
            else {
                // Blocks the server thread for at most 5 s, so the reply still goes out if the
                // latch is never released.
                gate.await(5, TimeUnit.SECONDS)
                """{"code":1,"data":{"info":{"uid":"u9","nickname":"Aliye","vip":2,"vip_end":"2099-01-01","credit":"120"}}}"""
            }
        }
        val mine = open()
        // The stored session shows while the server has not answered yet.
        assertTrue(texts(mine.window.decorView).contains("Local"))
        gate.countDown()
        waitUntil { texts(mine.window.decorView).contains("Aliye") }
        val profile = mine.tagged<TextView>("profile").text.toString()
        // uid, VIP level, VIP end date and credit from the server reply all appear in the one
        // profile text.
        assertTrue(profile, listOf("u9", "VIP 2", "2099-01-01", "120").all { it in profile })

        // Logout is checked without waiting: the session is cleared and the activity is finishing
        // right after the click.
        mine.tagged<View>("logout").performClick()
        assertFalse(LocalStore.isLoggedIn())
        assertTrue(mine.isFinishing)
    }

    @Test
    fun packageChoiceShowsItsPayQrAndPaidOrderShowsPaidMessage() {
        // Atomics because the server thread reads paid and bumps polls while the test thread sets
        // and reads them.
        val paid = AtomicBoolean(false)
        val polls = AtomicInteger()
        server = apiServer { request ->
            val url = request.requestUrl!!
            when (url.encodedPath) {
                "/api/xpay/vip_list2" ->
                    """{"code":1,"data":{"list":[{"id":1,"name":"月卡","price_now":"25"},{"id":2,"name":"季卡","price_now":"68"}]}}"""
                "/api/tvapp/tv_switch_vip" -> "sn${url.queryParameter("id")}p${url.queryParameter("pay_type")}".let { sn ->
                    """{"code":1,"data":{"code_url":"wx:$sn","qr_code":"ali:$sn","order_sn":"$sn","price":"68"}}"""
                }.takeIf { request.getHeader("token") == "t1" }
                "/api/tvapp/get_ordersn" -> {
                    polls.incrementAndGet()
                    """{"code":1,"data":{"pay_status":${if (paid.get()) 1 else 0}}}"""
                }
                "/api/xuser/user_info" -> """{"code":1,"data":{"info":{"nickname":"Aliye","vip":1}}}"""
                else -> null
            }
        }
        val mine = open()
        val qr = mine.tagged<ImageView>("qr")
        // On open the QR shows package id 1 with pay type 1, drawn from code_url.
        waitUntil { qrText(qr) == "wx:sn1p1" }
        // The tag package_1 selects the package with id 2.
        mine.tagged<View>("package_1").performClick()
        waitUntil { qrText(qr) == "wx:sn2p1" }
        mine.tagged<View>("pay_2").performClick()
        // Pay type 2 makes the QR show the qr_code field instead of code_url.
        waitUntil { qrText(qr) == "ali:sn2p2" }

        val paidShown = { texts(mine.window.decorView).any { "支付成功" in it } }
        val looper = shadowOf(Looper.getMainLooper())
        // Advances virtual time by 3.1 s so that a status poll is sent.
        looper.idleFor(Duration.ofMillis(3100))
        waitUntil { polls.get() >= 1 }
        // An unpaid answer keeps the QR up and no paid message.
        assertFalse(runCatching { waitUntil(600) { paidShown() } }.isSuccess)
        paid.set(true)
        // Each check advances another 3.1 s, so polls keep going until one gets pay_status 1 and
        // the message shows.
        waitUntil { looper.idleFor(Duration.ofMillis(3100)); paidShown() }
    }

    @Test
    fun aSlowPayAnswerForTheEarlierPackageNeverReplacesTheLaterQr() {
        val firstAnswered = CountDownLatch(1)
        val polled = CopyOnWriteArrayList<String>()
        server = apiServer { request ->
            val url = request.requestUrl!!
            when (url.encodedPath) {
                "/api/xpay/vip_list2" -> """{"code":1,"data":{"list":[{"id":1,"name":"月卡"},{"id":2,"name":"季卡"}]}}"""
                "/api/tvapp/tv_switch_vip" -> """{"code":1,"data":{"code_url":"wx:${url.queryParameter("id")}","order_sn":"sn${url.queryParameter("id")}"}}"""
                    .also { if (url.queryParameter("id") == "1") { Thread.sleep(700); firstAnswered.countDown() } }
                "/api/tvapp/get_ordersn" -> """{"code":1,"data":{"pay_status":0}}""".also { polled += url.queryParameter("order_sn") }
                else -> null
            }
        }
        val mine = open()
        waitUntil { mine.window.decorView.findViewWithTag<View>("package_1") != null }
        mine.tagged<View>("package_1").performClick()
        val qr = mine.tagged<ImageView>("qr")
        // Waits until the slow reply for id 1 has been sent before checking the QR.
        waitUntil { firstAnswered.count == 0L }
        settle()
        assertEquals("wx:2", qrText(qr))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        waitUntil { polled.isNotEmpty() }
        // Only the later order sn2 is polled; sn1 never is.
        assertEquals(setOf("sn2"), polled.toSet())
    }

    @Test
    fun savedFavouriteShowsAsCardOpensDetailAndDeletes() {
        val repository = FavoriteRepository(app)
        // Clears stored favourites and toggles two new ones in, so the grid should hold exactly
        // these two.
        runBlocking {
            repository.clearAll()
            repository.toggle(VideoDetailUi(videoId = 501, title = "收藏一"))
            repository.toggle(VideoDetailUi(videoId = 502, title = "收藏二"))
        }
        val mine = open()
        val grid = mine.tagged<HorizontalGridView>("favorites")
        waitUntil { grid.childCount == 2 }
        // The test does not assume which card is selected; it reads the title and maps it to 501
        // or 502 below.
        val first = grid.getChildAt(grid.selectedPosition)
        val title = texts(first).first()
        first.performClick()
        val detail = shadowOf(mine).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(title, detail.getStringExtra("title"))
        assertEquals(if (title == "收藏一") 501L else 502L, detail.getLongExtra("id", 0))

        mine.tagged<View>("fav_delete").performClick()
        waitUntil { grid.childCount == 1 }
        // The card just opened is the one removed.
        assertFalse(texts(grid).contains(title))
        mine.tagged<View>("fav_clear").performClick()
        waitUntil { grid.childCount == 0 && texts(mine.window.decorView).contains("暂无收藏") }
        // Both entries are gone from the repository too, not just from the grid.
        runBlocking { assertFalse(repository.isFavorite(501) || repository.isFavorite(502)) }
    }

    private fun open(): Activity =
        Robolectric.buildActivity(MineActivity::class.java, MineActivity.createIntent(app)).setup().get()

    /**
     * Unchecked cast to the requested view type; a wrong type fails where the caller uses it.
     */
    private fun <T : View> Activity.tagged(tag: String): T = window.decorView.findViewWithTag(tag)

    /** The text of the QR drawn in [view], or null when none is readable. */
    private fun qrText(view: ImageView): String? {
        val bitmap = (view.drawable as? BitmapDrawable)?.bitmap ?: return null
        // One ARGB int per pixel, read row by row with stride equal to the width.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // Decoding throws when no QR is found; runCatching maps that to null, so waitUntil simply
        // checks again.
        return runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull()
    }
}
