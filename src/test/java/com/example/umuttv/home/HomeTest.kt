/*
 * Tests the home screen and its data layer against mock servers. The cases cover server rows
 * replacing the built-in ones, card and hero clicks, the language switch, the repository's
 * fallback to the TV endpoint and then to cache, how sections missing from a reply merge per tab,
 * and a slow earlier tab losing to a later one. Every test starts in Chinese. The shared server
 * field lets stop shut down whatever a test left running.
 */
package com.example.umuttv.home

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.umuttv.apiServer
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.detail.VideoDetailActivity
import com.example.umuttv.settle
import com.example.umuttv.texts
import com.example.umuttv.waitUntil
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import okhttp3.mockwebserver.MockWebServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h4000dp-mdpi")
class HomeTest {
    /**
     * Nullable, because a test may never start a server or may shut one down on purpose.
     */
    private var server: MockWebServer? = null

    @Before
    fun chinese() = LocalStore.setLanguage("zh")

    @After
    fun stop() {
        server?.shutdown()
    }

    /** A home reply whose every built-in section holds the given videos. */
    private fun homeJson(vararg videos: Pair<Long, String>): String {
        // Each video gets a Chinese name and a _ug name, and a separate cover URL for each, so a
        // test can tell which language's fields were picked.
        val items = videos.joinToString(",") { (id, name) ->
            """{"id":$id,"pid":1,"name":"$name","name_wi":"${name}_ug","cover_home":"http://127.0.0.1:1/$id.png","cover_home_wi":"http://127.0.0.1:1/$id-ug.png","point":"8.1"}"""
        }
        val sections = listOf("top_v", "hot", "newtv", "update", "future", "romance", "action", "science", "horror")
        // One video gives nine keys, from top_v to horror, each holding the same one-item list.
        return """{"code":1,"data":{${sections.joinToString(",") { "\"$it\":[$items]" }}}}"""
    }

    /** The card titles showing [text]; the hero's comes first. */
    private fun titles(view: View, text: String): List<TextView> = when {
        // The title tag tells card titles apart from other texts with the same words.
        view is TextView && view.text.toString() == text && view.tag == "title" -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { titles(view.getChildAt(it), text) }
        else -> emptyList()
    }

    @Test
    fun serverRowsReplaceBuiltInAndCardOpensDetail() {
        server = apiServer { if (it.path!!.startsWith("/api/enew/home")) homeJson(901L to "服务器电影", 906L to "第二部") else null }
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val root = home.get().window.decorView
        // The server title shown and the built-in 飞驰人生3 gone together mean the server rows
        // replaced the built-in ones.
        waitUntil { texts(root).contains("服务器电影") && !texts(root).contains("飞驰人生3") }
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("最新上线", "观看记录", "电影", "搜索", "频道")))

        // A poster card, not the hero, opens the detail with its id and title.
        (titles(root, "服务器电影").last().parent.parent as View).performClick()
        val next = shadowOf(home.get()).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, next.component!!.className)
        assertEquals(901L, next.getLongExtra("id", 0))

        // D-pad right moves the hero to the next video, and the hero opens that one.
        val hero = heroRoot(root)!!.apply { requestFocus() }
        // Right moves the hero from 901 to 906, the second video in the reply.
        hero.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        hero.performClick()
        assertEquals(906L, shadowOf(home.get()).nextStartedActivity.getLongExtra("id", 0))
    }

    private fun heroRoot(view: View): View? = when {
        view.tag is HeroCarouselItem -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { heroRoot(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun languageButtonSwitchesTitlesCardsAndHeader() {
        server = apiServer { if (it.path!!.startsWith("/api/enew/home")) homeJson(902L to "双语电影") else null }
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val root = home.get().window.decorView
        waitUntil { texts(root).contains("双语电影") }
        // The button reads 中文 while Chinese is active.
        val button = (root as ViewGroup).let { findLanguageButton(it)!! }
        button.performClick()
        waitUntil { texts(root).contains("双语电影_ug") }
        assertTrue(texts(root).toString(), texts(root).contains("ئەڭ يېڭى قوشۇلغان"))
        assertEquals("ئۇيغۇرچە", button.text.toString())
        // Reads every recorded request. The home requests must carry lang 1 before the switch and
        // 2 after it.
        val requests = (1..server!!.requestCount).map { server!!.takeRequest() }.filter { it.path!!.startsWith("/api/enew/home") }
        assertEquals(listOf("1", "2"), requests.map { it.getHeader("lang") })
    }

    private fun findLanguageButton(view: View): TextView? = when {
        view is TextView && view.text.toString() == "中文" -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findLanguageButton(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun loadFallsBackToTvHomeThenToCacheAndPicksUyghurFields() = runBlocking {
        val repository = HomeRepository()
        server = apiServer { if (it.path!!.startsWith("/api/tvapp/home")) homeJson(903L to "电视首页") else null }
        // Only /api/tvapp/home answers here, so the result shows loadHome falling back to it.
        val fromTv = repository.loadHome("movie")
        assertEquals("电视首页", fromTv.hot.single().title)
        // With Chinese active, the image comes from cover_home.
        assertEquals("http://127.0.0.1:1/903.png", fromTv.hot.single().imageUrl)

        server!!.shutdown()
        server = null
        // No server is running now, so the title can only come from what the previous load cached.
        assertEquals("电视首页", repository.loadHome("movie").hot.single().title)

        LocalStore.setLanguage("ug")
        server = apiServer { if (it.path!!.startsWith("/api/enew/home")) homeJson(904L to "维语") else null }
        val card = repository.loadHome("tv").hot.single()
        // With ug active, the title comes from name_wi and the image from cover_home_wi.
        assertEquals("维语_ug", card.title)
        assertEquals("http://127.0.0.1:1/904-ug.png", card.imageUrl)
    }

    @Test
    fun emptySectionsKeepPreviousRowsOnlyForTheSameTab() {
        // Every path gets a reply that fills only hot.
        server = apiServer { """{"code":1,"data":{"hot":[{"id":905,"name":"只有热门"}]}}""" }
        val viewModel = HomeViewModel()
        viewModel.load(HomeTab.HOME)
        waitUntil { viewModel.uiState.value.hot.firstOrNull()?.title == "只有热门" }
        // On the same tab, sections missing from the reply keep their earlier rows, so newTv still
        // starts with the built-in 飞驰人生3.
        assertEquals("飞驰人生3", viewModel.uiState.value.newTv.first().title)

        viewModel.load(HomeTab.MOVIE)
        waitUntil { viewModel.uiState.value.tab == HomeTab.MOVIE && !viewModel.uiState.value.loading }
        assertEquals(listOf("只有热门"), viewModel.uiState.value.hot.map { it.title })
        // After switching to MOVIE, missing sections are empty rather than carried over from HOME.
        assertTrue(viewModel.uiState.value.newTv.isEmpty())
        assertFalse(viewModel.uiState.value.top.any { it.title == "飞驰人生3" })
    }

    @Test
    fun aSlowEarlierTabNeverReplacesTheLaterOne() {
        val homeAnswered = CountDownLatch(1)
        server = apiServer {
            if (it.path!!.contains("movie")) homeJson(908L to "电影页")
            else homeJson(907L to "推荐页").also { Thread.sleep(700); homeAnswered.countDown() }
        }
        val viewModel = HomeViewModel()
        viewModel.load(HomeTab.HOME)
        viewModel.load(HomeTab.MOVIE)
        waitUntil { homeAnswered.count == 0L }
        // After the HOME reply leaves, settle gives it time to be handled, so an overwrite of the
        // MOVIE rows would show.
        settle()
        assertEquals(HomeTab.MOVIE, viewModel.uiState.value.tab)
        assertEquals(listOf("电影页"), viewModel.uiState.value.hot.map { it.title })
    }
}
