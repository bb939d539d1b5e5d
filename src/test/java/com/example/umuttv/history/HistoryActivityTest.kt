/*
 * Saves two watch-history entries, opens HistoryActivity and checks that the newest comes first
 * and that progress shows in minutes. It also checks that a card opens the player, and that delete
 * and then clear empty the grid.
 */
package com.example.umuttv.history

import com.example.umuttv.common.UiText
import com.example.umuttv.common.assertSameIntent
import com.example.umuttv.common.card
import com.example.umuttv.common.textView
import com.example.umuttv.data.local.AppDatabase
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.data.local.WatchHistoryStore
import com.example.umuttv.player.PlayerActivity
import com.example.umuttv.texts
import com.example.umuttv.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    @Test
    fun savedEntriesShowNewestFirstOpenThePlayerAndDeleteAndClearRemoveThem() {
        val app = RuntimeEnvironment.getApplication()
        LocalStore.setLanguage(UiText.LANG_ZH)
        runBlocking {
            // Cleared first, so only the two saves below are listed.
            AppDatabase.getInstance(app).watchHistoryDao().clearAll()
            WatchHistoryStore.save(app, 1, 11, "Alpha", "", progressSec = 150)
            // The pause gives Beta a later save time, so newest-first puts Beta before Alpha.
            Thread.sleep(5)
            WatchHistoryStore.save(app, 2, 21, "Beta", "")
        }
        val activity = Robolectric.buildActivity(HistoryActivity::class.java, HistoryActivity.createIntent(app)).setup().get()
        val root = activity.window.decorView
        waitUntil { texts(root).contains("Alpha") }
        val shown = texts(root)
        assertTrue(shown.toString(), shown.indexOf("Beta") < shown.indexOf("Alpha"))
        // 150 seconds shows as 2 minutes, so partial minutes are dropped.
        assertTrue(shown.toString(), shown.containsAll(listOf("已观看 2 分钟", "继续观看")))

        card(root, "Alpha").performClick()
        // The intent must hold exactly the saved video id, episode id, title and cover.
        assertSameIntent(PlayerActivity.createIntent(app, 1, 11, "Alpha", ""), shadowOf(activity).nextStartedActivity)

        // Delete removes the focused card only; clear removes the rest.
        card(root, "Alpha").requestFocus()
        textView(root, "删除").performClick()
        waitUntil { "Alpha" !in texts(root) }
        assertTrue(texts(root).contains("Beta"))
        textView(root, "清空").performClick()
        // Once the last entry goes, the grid shows its empty text 暂无内容.
        waitUntil { "Beta" !in texts(root) && texts(root).contains("暂无内容") }
    }
}
