/*
 * Runs PlayerActivity against a mock server and checks what ShadowVideoView was given to play.
 * serve records every request as "path?form body" and routes it by path, and a per-test lambda
 * answers getCurrents. The first test checks the play URL, progress saved to watch history and
 * sent to look_progress, and completion saving the full duration. The second checks fallback past
 * an episode with no URL, a quality switch, a refused quality, and a refused video's message. The
 * user and history are cleared before each test.
 */
package com.example.umuttv.player

import android.view.KeyEvent
import android.view.View
import android.widget.VideoView
import com.example.umuttv.apiServer
import com.example.umuttv.data.local.AppDatabase
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.data.local.UserSession
import com.example.umuttv.texts
import com.example.umuttv.waitUntil
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The DAO comes from the shared database instance; clean() empties it before each test.
     */
    private val historyDao = AppDatabase.getInstance(app).watchHistoryDao()
    /** Every request as "path?form body". */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * stop() reads this, so every test must call serve before it ends.
     */
    private lateinit var server: MockWebServer

    @Before
    fun clean() {
        LocalStore.clearUser()
        runBlocking { historyDao.clearAll() }
    }

    @After
    fun stop() {
        server.shutdown()
        LocalStore.clearUser()
    }

    @Test
    fun playsTheUrlFromGetCurrentsAndSavesProgressToHistoryAndServer() {
        // A logged-in user is needed for the look_progress request asserted below.
        LocalStore.saveUser(UserSession(token = "tk", uid = "5"))
        // Only son 7 gets a URL; any other body gets a null reply.
        serve { body -> if ("&id=7&" in body) play("https://cdn.test/42/7.mp4") else null }
        val player = start(42)
        val video = videoView(player)
        waitUntil { shadowOf(video).videoPath != null }
        assertEquals("https://cdn.test/42/7.mp4", shadowOf(video).videoPath)
        // Fires the prepared callback by hand; the state START shows the player starts playback
        // once prepared.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)

        // Seeking to 65 000 ms and pausing saves 65 s for son 7, both locally and to the server
        // with fid=7&now=65&pid=42.
        video.seekTo(65_000)
        player.pause()
        waitUntil { history() == listOf(7L to 65L) }
        waitUntil { requests.any { it.startsWith("/api/xuser/look_progress?") && "fid=7&now=65&pid=42" in it } }
        // With a 120 000 ms duration, completion stores 120 s in place of the earlier 65.
        shadowOf(video).setDuration(120_000)
        shadowOf(video).onCompletionListener.onCompletion(null)
        waitUntil { history() == listOf(7L to 120L) }
    }

    @Test
    fun emptyEpisodeFallsThroughQualitiesSwitchAndRefusalsShowTheServerMessage() {
        serve { body ->
            when {
                "video_id=43" in body -> """{"code":0,"msg":"VIP only / 仅限VIP会员"}"""
                "&id=7&" in body -> play("")
                "dif=1" in body -> play("https://cdn.test/42/8-720.mp4")
                else -> play("https://cdn.test/42/8.mp4")
            }
        }
        val player = start(42)
        val video = videoView(player)
        waitUntil { shadowOf(video).videoPath != null }
        // Son 7 answered without a url, so the next candidate plays.
        assertEquals("https://cdn.test/42/8.mp4", shadowOf(video).videoPath)

        // The MENU key opens the quality choices whose views carry the "quality-…" tags.
        player.get().onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        val root = player.get().window.decorView
        // 720P asks getCurrents again with dif=1 and plays the URL that answer gives.
        root.findViewWithTag<View>("quality-720P").performClick()
        waitUntil { shadowOf(video).videoPath == "https://cdn.test/42/8-720.mp4" }
        // 4K goes to getvideotil, which always refuses; its msg is toasted and the path stays at
        // 720.
        root.findViewWithTag<View>("quality-4K").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "no 4K here" }
        assertEquals("https://cdn.test/42/8-720.mp4", shadowOf(video).videoPath)
        // The 4K request names video 42 with son 8 as kisimid.
        assertTrue(requests.any { it.startsWith("/api/shome/getvideotil?") && "video_id=42&id=3&kisimid=8" in it })

        val refused = start(43)
        waitUntil { texts(refused.get().window.decorView).contains("VIP only / 仅限VIP会员") }
        // A refused video shows the server message and never gets a path.
        assertNull(shadowOf(videoView(refused)).videoPath)
    }

    /** getDetail gives sons 7 and 8 (default 7), getvideotil refuses, getCurrents answers through [currents]. */
    private fun serve(currents: (String) -> String?) {
        server = apiServer { r ->
            val body = r.body.readUtf8()
            requests += "${r.path}?$body"
            when (r.path) {
                "/api/shome/getDetail" -> """{"code":1,"data":{"id":42,"name":"山海","default_son_id":7,"son":[{"id":7},{"id":8}]}}"""
                "/api/shome/getCurrents" -> currents("&$body&")
                "/api/shome/getvideotil" -> """{"code":0,"msg":"no 4K here"}"""
                "/api/xuser/look_progress" -> """{"code":1}"""
                else -> null
            }
        }
    }

    private fun play(url: String) =
        """{"code":1,"data":{"play_url":"$url","dif":0,"is4k":true,"suzuks":["480","720"]}}"""

    private fun start(id: Long) =
        Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.createIntent(app, id, 0, "山海", "")).setup()

    private fun videoView(player: ActivityController<PlayerActivity>) =
        player.get().window.decorView.findViewWithTag<VideoView>("video")

    /**
     * Takes the first emission of the recent-history flow as (son id, seconds) pairs.
     */
    private fun history() = runBlocking { historyDao.observeRecent().first() }.map { it.sonId to it.progressSec }
}
