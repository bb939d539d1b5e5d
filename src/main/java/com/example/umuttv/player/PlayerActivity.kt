package com.example.umuttv.player

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.example.umuttv.common.UiText
import com.example.umuttv.common.UmutLoadingView
import com.example.umuttv.common.show
import com.example.umuttv.common.tvButton
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.data.local.WatchHistoryStore
import com.example.umuttv.data.model.CurrentPlayApiResponse
import com.example.umuttv.data.model.VideoDetailData
import com.example.umuttv.data.model.VideoPlayInfo
import com.example.umuttv.data.net.ApiClient
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * Full-screen player. Resolves the stream (getDetail, then getCurrents for each candidate son id,
 * then the detail's own links), plays it in a VideoView, offers its qualities (MENU or up shows
 * them), and saves the position to watch history on pause and at the end, reporting it to the
 * server when logged in. A refusal from the server shows the server's message.
 */
class PlayerActivity : AppCompatActivity() {
    private val videoId by lazy { intent.getLongExtra(EXTRA_VIDEO_ID, 0L) }
    private lateinit var videoView: VideoView
    private lateinit var loading: UmutLoadingView
    private lateinit var message: TextView
    private lateinit var qualityRow: LinearLayout
    private var detail: VideoDetailData? = null
    private var source: PlaybackSource? = null
    private var qualities: List<QualityOption> = emptyList()
    /** Where playback starts once prepared: kept across a quality switch or a return to the screen. */
    private var resumeMs = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoView = VideoView(this).apply {
            tag = "video"
            setMediaController(MediaController(this@PlayerActivity))
            setOnPreparedListener {
                loading.isVisible = false
                if (resumeMs > 0) seekTo(resumeMs)
                start()
            }
            setOnCompletionListener { saveProgress(duration) }
            setOnErrorListener { _, _, _ -> fail(""); true }
        }
        loading = UmutLoadingView(this)
        message = TextView(this).apply { textSize = 24f; gravity = Gravity.CENTER; setTextColor(Color.parseColor("#DDDDDD")) }
        qualityRow = LinearLayout(this).apply { isVisible = false; setPadding(40, 20, 40, 40) }
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(videoView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER))
            addView(loading, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(message, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(qualityRow, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        })
        lifecycleScope.launch {
            runCatching { resolve() }
                .onSuccess { (first, info) ->
                    qualities = VideoUrlParser.qualityOptions(info)
                    play(first.copy(quality = qualities.firstOrNull { it.dif == info?.dif }))
                }
                .onFailure { fail(it.message.orEmpty()) }
        }
    }

    /**
     * The detail gives the candidate son ids; the first that getCurrents answers with a url wins,
     * and only when none does are the detail's own links tried.
     */
    private suspend fun resolve(): Pair<PlaybackSource, VideoPlayInfo?> {
        val requested = intent.getLongExtra(EXTRA_SON_ID, 0L)
        val response = ApiClient.api.getShomeVideoDetail(videoId, LocalStore.getUser().uid, requested)
        accept(response.code, response.msg)
        detail = response.data
        val candidates = VideoUrlParser.candidateSonIds(response.data, requested, videoId)
        for (sonId in candidates) {
            val info = ApiClient.api.getCurrentPlayInfo(videoId, sonId)
            accept(info.code, info.msg)
            val url = VideoUrlParser.parsePlayUrl(info)
            if (url.isNotBlank()) return PlaybackSource(url, sonId, null, "") to info.data
        }
        val url = VideoUrlParser.parsePlayUrl(response).ifBlank { error(noUrl()) }
        return PlaybackSource(url, candidates.firstOrNull() ?: videoId, null, "") to null
    }

    /** Asks for the chosen quality of the playing episode: 4K through getvideotil, others by dif. */
    private fun choose(option: QualityOption) {
        val current = source ?: return
        qualityRow.isVisible = false
        lifecycleScope.launch {
            runCatching {
                val info: CurrentPlayApiResponse = if (option.label == "4K") {
                    ApiClient.api.get4kPlayInfo(videoId = videoId, kisimId = current.sonId)
                } else {
                    ApiClient.api.getCurrentPlayInfo(videoId, current.sonId, dif = option.dif)
                }
                accept(info.code, info.msg)
                VideoUrlParser.parsePlayUrl(info).ifBlank { error(noUrl()) }
            }.onSuccess { url ->
                resumeMs = videoView.currentPosition
                play(PlaybackSource(url, current.sonId, option, option.label))
            }.onFailure {
                Toast.makeText(this@PlayerActivity, it.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun play(next: PlaybackSource) {
        source = next
        loading.isVisible = true
        videoView.setVideoPath(next.url)
        qualityRow.removeAllViews()
        qualities.forEach { option ->
            qualityRow.addView(tvButton(this, option.label) { choose(option) }.apply {
                tag = "quality-${option.label}"
                if (option == next.quality) setTextColor(Color.parseColor("#FFD54F"))
            })
        }
    }

    /** Shows [text] (blank: a generic failure) where the video would be. */
    private fun fail(text: String) {
        loading.isVisible = false
        message.show(text.ifBlank { playFailed() })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && qualityRow.isVisible) {
            qualityRow.isVisible = false
            return true
        }
        val opens = keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_UP
        if (opens && !qualityRow.isVisible && qualityRow.childCount > 0) {
            qualityRow.isVisible = true
            qualityRow.getChildAt(0).requestFocus()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        if (source != null) saveProgress(videoView.currentPosition)
    }

    /**
     * Saves the position (ms) to watch history and, when logged in, reports it to the server. It
     * runs NonCancellable so that leaving the screen does not cut the save short.
     */
    private fun saveProgress(positionMs: Int) {
        val playing = source ?: return
        resumeMs = positionMs
        val durationSec = videoView.duration.coerceAtLeast(0) / 1000L
        val episode = detail?.son.orEmpty().indexOfFirst { it.id == playing.sonId } + 1
        lifecycleScope.launch(NonCancellable) {
            WatchHistoryStore.save(
                applicationContext, videoId, playing.sonId,
                intent.getStringExtra(EXTRA_TITLE).orEmpty(), intent.getStringExtra(EXTRA_COVER).orEmpty(),
                positionMs / 1000L
            )
            if (LocalStore.isLoggedIn()) runCatching {
                ApiClient.api.reportWatchProgress(
                    all = durationSec, current = episode.coerceAtLeast(1), fid = playing.sonId,
                    now = positionMs / 1000L, pid = videoId, type = detail?.pid ?: 0, token = LocalStore.token()
                )
            }
        }
    }

    /** Only code 1 counts: anything else stops with the server's message. */
    private fun accept(code: Int, msg: String) {
        if (code != 1) error(msg.ifBlank { playFailed() })
    }

    private fun playFailed() = UiText.t("播放失败", "قويۇش مەغلۇپ بولدى")

    private fun noUrl() = UiText.t("暂无播放地址", "قويۇش ئادرېسى يوق")

    companion object {
        private const val EXTRA_VIDEO_ID = "videoId"
        private const val EXTRA_SON_ID = "sonId"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_COVER = "cover"

        fun createIntent(context: Context, videoId: Long, sonId: Long, title: String, cover: String): Intent =
            Intent(context, PlayerActivity::class.java).putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra(EXTRA_SON_ID, sonId).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_COVER, cover)
    }
}
