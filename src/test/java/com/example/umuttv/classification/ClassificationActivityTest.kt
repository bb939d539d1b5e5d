/*
 * Drives ClassificationActivity against a mock server that answers the filter lists and the paged
 * type list. The first test records each list request's form fields and checks load more, an area
 * choice and a card click. The second test delays chosen replies and checks that an answer
 * arriving after a newer choice never replaces the newer list or label.
 */
package com.example.umuttv.classification

import com.example.umuttv.apiServer
import com.example.umuttv.common.UiText
import com.example.umuttv.common.assertSameIntent
import com.example.umuttv.common.card
import com.example.umuttv.common.textView
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.detail.VideoDetailActivity
import com.example.umuttv.settle
import com.example.umuttv.texts
import com.example.umuttv.waitUntil
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClassificationActivityTest {
    /** The decoded fields of a form-encoded request body. */
    private fun form(request: RecordedRequest): Map<String, String> = request.body.readUtf8().split("&").associate {
        // Splits at the first "=" and decodes only the value. A pair without "=" maps to itself,
        // because substringBefore and substringAfter return the whole string when the delimiter is
        // missing.
        it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    @Test
    fun filtersAndFirstPageLoadMoreAppendsAndAnAreaReplacesTheList() {
        val app = RuntimeEnvironment.getApplication()
        LocalStore.setLanguage(UiText.LANG_ZH)
        // Copy-on-write, since the dispatcher adds on the server thread while the test reads on
        // the main thread.
        val forms = CopyOnWriteArrayList<Map<String, String>>()
        val server = apiServer { request ->
            when (request.requestUrl!!.encodedPath) {
                "/api/shome/cate" -> """{"code":1,"data":{"categories":[{"id":1,"name":"动作"}],
                    "areas":[{"id":3,"name":"美国","name_wi":"ئامېرىكا"}],"years":[{"id":9,"name":"2024"}],"ages":[]}}"""
                "/api/shome/get_type_list" -> {
                    val form = form(request)
                    forms += form
                    // The film is named after its request. nid 3 gives Area Film; otherwise page 2
                    // gives Page 2 Film.
                    val name = if (form["nid"] == "3") "Area Film" else "Page ${form["page"]} Film"
                    """{"code":1,"data":[{"id":${forms.size},"name":"$name","pid":1}]}"""
                }
                else -> null
            }
        }
        try {
            val activity = Robolectric.buildActivity(ClassificationActivity::class.java, ClassificationActivity.createIntent(app)).setup().get()
            val root = activity.window.decorView
            waitUntil { texts(root).contains("Page 1 Film") }

            textView(root, "加载更多").performClick()
            waitUntil { texts(root).contains("Page 2 Film") }
            assertTrue(texts(root).contains("Page 1 Film"))

            // The area action lists "all" and the loaded areas; choosing one sends its id as nid.
            textView(root, "全部\n地区").performClick()
            textView(root, "美国").performClick()
            waitUntil { texts(root).contains("Area Film") }
            assertTrue("Page 1 Film" !in texts(root) && "Page 2 Film" !in texts(root))
            // With no area chosen, the form carries nid 0. The three requests are the first page,
            // load more, and the area's first page.
            assertEquals(listOf("0" to "1", "0" to "2", "3" to "1"), forms.map { it["nid"] to it["page"] })
            assertTrue(textView(root, "美国\n地区").isShown)

            card(root, "Area Film").performClick()
            // The id is 3 because forms.size was 3 when the area's request was answered.
            assertSameIntent(VideoDetailActivity.createIntent(app, 3, "Area Film"), shadowOf(activity).nextStartedActivity)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun aSlowAnswerNeverUndoesALaterChoice() {
        LocalStore.setLanguage(UiText.LANG_ZH)
        // The filters, an area without a year and page 2 answer late; each film is named by its request.
        val slowAnswered = AtomicInteger()
        // Sleeps on the server thread before returning the body, so the reply leaves about 700 ms
        // late. The counter rises once the delay ends.
        fun late(body: String): String = body.also { Thread.sleep(700); slowAnswered.incrementAndGet() }
        val server = apiServer { request ->
            when (request.requestUrl!!.encodedPath) {
                "/api/shome/cate" -> late("""{"code":1,"data":{"categories":[{"id":1,"name":"动作"}],
                    "areas":[{"id":3,"name":"美国"}],"years":[{"id":9,"name":"2024"}],"ages":[]}}""")
                "/api/shome/get_type_list" -> {
                    val form = form(request)
                    // For example, pid 1, nid 3, yid 9, cname 0 and page 1 give F1-3-9-0-1. A
                    // missing field adds an empty part.
                    val name = listOf("pid", "nid", "yid", "cname", "page").joinToString("-") { form[it].orEmpty() }
                    val body = """{"code":1,"data":[{"id":1,"name":"F$name","pid":1}]}"""
                    // && binds tighter than ||. Any page 2 is delayed, and so is an area-3 request
                    // with yid 0, which is the one sent between choosing the area and choosing the
                    // year.
                    if (form["page"] == "2" || form["nid"] == "3" && form["yid"] == "0") late(body) else body
                }
                else -> null
            }
        }
        try {
            val activity = Robolectric.buildActivity(ClassificationActivity::class.java, ClassificationActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
            val root = activity.window.decorView
            fun choose(action: String, choice: String) {
                textView(root, action).performClick()
                textView(root, choice).performClick()
                // Idles the main looper once, so the click's work runs before the next step.
                waitUntil { true }
            }
            // A main category picked before the first load ends keeps its choice and its list.
            choose("全部\n主分类", "电影")
            // The first delayed reply is the filter list. The pid 1 list must still be the one
            // shown after it lands.
            waitUntil { slowAnswered.get() == 1 && texts(root).contains("F1-0-0-0-1") }
            // settle gives a late reply time to be handled, so a wrong overwrite would show in the
            // check.
            settle()
            assertEquals(listOf("F1-0-0-0-1"), texts(root).filter { it.startsWith("F") })
            assertTrue(textView(root, "电影\n主分类").isShown)

            // The answer for the area alone arrives after the one for area and year.
            choose("全部\n地区", "美国")
            choose("全部\n年份", "2024")
            // The second delayed reply is the area-only list, which arrives after the list for
            // area and year.
            waitUntil { slowAnswered.get() == 2 }
            settle()
            assertEquals(listOf("F1-3-9-0-1"), texts(root).filter { it.startsWith("F") })

            // Page 2 of the old choice arrives after the first page of a new category.
            textView(root, "加载更多").performClick()
            choose("全部\n类型", "动作")
            // The third delayed reply is page 2 of the old filters. It must not be appended to the
            // new category's list.
            waitUntil { slowAnswered.get() == 3 }
            settle()
            assertEquals(listOf("F1-3-9-动作-1"), texts(root).filter { it.startsWith("F") })
            assertTrue(textView(root, "动作\n类型").isShown)
        } finally {
            server.shutdown()
        }
    }
}
