/*
 * Opens VideoDetailActivity for id 42 against a server that answers only a getDetail request whose
 * body holds id=42. It checks the shown fields and the favourite toggle against the Room favourite
 * table. It also checks the intents started by play and by an episode button. Every shown value
 * comes from DETAIL, including an HTML intro that must appear as plain text.
 */
package com.example.umuttv.detail

import android.view.View
import android.widget.TextView
import com.example.umuttv.apiServer
import com.example.umuttv.data.local.AppDatabase
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.player.PlayerActivity
import com.example.umuttv.texts
import com.example.umuttv.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {
    @Test
    fun detailFromServerTogglesFavouriteInRoomAndOpensThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        LocalStore.setLanguage("zh")
        val dao = AppDatabase.getInstance(app).favoriteDao()
        // Emptied first, so the button starts as 收藏 and single() below sees only this video's row.
        runBlocking { dao.clearAll() }
        // Matching "id=42&" rejects id=420 and the like. Any request that does not match gets a
        // 404.
        val server = apiServer { r -> DETAIL.takeIf { r.path == "/api/enew/getDetail" && "id=42&" in r.body.readUtf8() } }
        try {
            val activity = Robolectric.buildActivity(VideoDetailActivity::class.java,
                VideoDetailActivity.createIntent(app, 42, "from home")).setup().get()
            val root = activity.window.decorView
            waitUntil { texts(root).contains("第2集 VIP") }
            val shown = texts(root)
            // Each string comes from DETAIL: cname, look, all and uptime_tps; the intro with its
            // tags gone and &nbsp; as a space; point, vip and price with ¥.
            assertTrue(shown.toString(), shown.containsAll(listOf("山海", "电视剧 · 播放 1200 · 共2集 · 更新至第2集",
                "一段 简介", "评分 8.6  ·  VIP  ·  价格 ¥9.9", "第1集")))

            val favorite = root.findViewWithTag<TextView>("favorite")
            // Waits for the label instead of reading it at once, since the stored favourite state
            // is read asynchronously.
            waitUntil { favorite.text == "收藏" }
            favorite.performClick()
            waitUntil { favorite.text == "已收藏" }
            assertEquals("山海", runBlocking { dao.observeAll().first() }.single().title)
            favorite.performClick()
            waitUntil { favorite.text == "收藏" }
            // A second click deletes the row rather than leaving it marked.
            assertFalse(runBlocking { dao.exists(42) })

            root.findViewWithTag<View>("play").performClick()
            val play = shadowOf(activity).nextStartedActivity
            assertEquals(PlayerActivity::class.java.name, play.component!!.className)
            // Play carries the video id as videoId. An episode button carries its son id as sonId,
            // for example 8 from the second entry.
            assertEquals(42L, play.getLongExtra("videoId", 0))
            root.findViewWithTag<View>("episode-8").performClick()
            assertEquals(8L, shadowOf(activity).nextStartedActivity.getLongExtra("sonId", 0))
        } finally {
            server.shutdown()
        }
    }

    private companion object {
        const val DETAIL = """{"code":1,"msg":"","data":{"id":42,"name":"山海","cname":"电视剧","look":"1200","all":2,
            "uptime_tps":"更新至第2集","intro":"<p>一段&nbsp;简介</p>","cover":"","point":"8.6","vip":1,"price":"9.9",
            "son":[{"id":7,"name":"第1集"},{"id":8,"name":"第2集","vip":1}]}}"""
    }
}
