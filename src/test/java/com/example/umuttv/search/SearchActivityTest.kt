/*
 * Walks SearchActivity from its default hot list to suggestions for a typed keyword, then results
 * for a suggestion, then a result's detail screen. Every call goes to /api/enew/search, with op
 * and key as query parameters. The handler logs each "op:key" pair in asked, so the test can check
 * the exact order and number of calls. Clearing the keyword must bring the default content back.
 */
package com.example.umuttv.search

import android.os.Looper
import android.widget.EditText
import com.example.umuttv.apiServer
import com.example.umuttv.common.UiText
import com.example.umuttv.common.assertSameIntent
import com.example.umuttv.common.card
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.detail.VideoDetailActivity
import com.example.umuttv.texts
import com.example.umuttv.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Test
    fun keywordShowsSuggestionsThenResultsAndAResultOpensItsDetail() {
        val app = RuntimeEnvironment.getApplication()
        // Chinese mode fixes which UI texts are used while the test runs.
        LocalStore.setLanguage(UiText.LANG_ZH)
        val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
        val server = apiServer { request ->
            val url = request.requestUrl!!
            // Other paths get null and are not logged.
            if (url.encodedPath != "/api/enew/search") return@apiServer null
            asked += "${url.queryParameter("op")}:${url.queryParameter("key").orEmpty()}"
            when ("${url.queryParameter("op")}:${url.queryParameter("key").orEmpty()}") {
                "index:" -> """{"code":1,"data":{"hot":[{"id":5,"name":"Hot One"}]}}"""
                "for_key:star" -> """{"code":1,"data":{"list":[{"id":7,"kname":"<b>Star</b>&nbsp;Wars","type":"movie"}]}}"""
                "for_list:Star Wars" -> """{"code":1,"data":{"list":[{"id":42,"name":"Star Wars IV","point":"9.1"}]}}"""
                else -> """{"code":0,"msg":"unexpected"}"""
            }
        }
        try {
            val activity = Robolectric.buildActivity(SearchActivity::class.java, SearchActivity.createIntent(app)).setup().get()
            val root = activity.window.decorView
            waitUntil { texts(root).contains("Hot One") }

            val field = root.findViewWithTag<EditText>("keyword")
            field.setText("star")
            // Moves the main looper's clock 400 ms on after typing; asked later shows one for_key
            // request for "star".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            waitUntil { texts(root).contains("Star Wars") }

            card(root, "Star Wars").performClick()
            waitUntil { texts(root).contains("Star Wars IV") }
            card(root, "Star Wars IV").performClick()
            // The click starts the same intent that createIntent builds for id 42 and that title.
            assertSameIntent(VideoDetailActivity.createIntent(app, 42, "Star Wars IV"), shadowOf(activity).nextStartedActivity)
            // Exactly three calls happened in this order, with no extra suggestion or result
            // requests.
            assertEquals(listOf("index:", "for_key:star", "for_list:Star Wars"), asked)

            // A blank keyword drops the results and the default content shows again.
            field.setText(" ")
            waitUntil { "Star Wars IV" !in texts(root) && texts(root).contains("Hot One") }
        } finally {
            // The finally block shuts the server down even when an assertion fails.
            server.shutdown()
        }
    }
}
