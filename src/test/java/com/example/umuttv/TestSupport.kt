package com.example.umuttv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/** The port that surefire's umuttv.baseUrl names; a test's server listens there, or nothing does. */
val API_PORT: Int = java.net.URI(System.getProperty("umuttv.baseUrl")).port

/** Runs the main looper until [done] holds; network replies arrive on other threads meanwhile. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Every text shown below [view], depth first. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A mockwebserver on API_PORT answering each path with the JSON that [routes] gives for it. */
fun apiServer(routes: (RecordedRequest) -> String?): MockWebServer = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse =
            routes(request)?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
    }
    start(API_PORT)
}

/** Runs the main looper for [ms] more, so that a reply sent just now lands before the next check. */
fun settle(ms: Long = 500) {
    val end = System.currentTimeMillis() + ms
    waitUntil { System.currentTimeMillis() >= end }
}
