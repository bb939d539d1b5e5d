package com.example.umuttv.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.umuttv.common.TvImageLoader
import com.example.umuttv.common.UiText
import com.example.umuttv.common.UmutLoadingView
import com.example.umuttv.common.show
import com.example.umuttv.common.tvButton
import com.example.umuttv.favorite.FavoriteRepository
import com.example.umuttv.player.PlayerActivity
import kotlinx.coroutines.launch

/**
 * Detail page of one video: cover, texts, score/VIP/price, a Play and a favourite button (the
 * favourite lives in Room) and the episode list; Play and each episode open the player.
 */
class VideoDetailActivity : AppCompatActivity() {
    private val viewModel: VideoDetailViewModel by viewModels {
        viewModelFactory { initializer { VideoDetailViewModel(intent.getLongExtra(EXTRA_ID, 0L)) } }
    }
    private val favorites by lazy { FavoriteRepository(this) }
    private lateinit var loading: UmutLoadingView
    private lateinit var errorText: TextView
    private lateinit var content: View
    private lateinit var cover: ImageView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var meta: TextView
    private lateinit var intro: TextView
    private lateinit var playButton: TextView
    private lateinit var favoriteButton: TextView
    private lateinit var episodes: LinearLayout
    private var shown: VideoDetailUi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(60, 48, 60, 48) }
        val top = LinearLayout(this)
        cover = ImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        top.addView(cover, LinearLayout.LayoutParams(640, 360))
        val info = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 0, 0, 0) }
        title = label(36f, "#FFFFFF")
        subtitle = label(20f, "#BBBBBB")
        meta = label(20f, "#00A854")
        intro = label(20f, "#DDDDDD").apply { maxLines = 5; ellipsize = TextUtils.TruncateAt.END }
        val buttons = LinearLayout(this).apply { setPadding(0, 24, 0, 0) }
        playButton = tvButton(this, UiText.t("播放", "قويۇش")) { shown?.let { open(it, 0L, it.title) } }.apply { tag = "play" }
        buttons.addView(playButton)
        favoriteButton = tvButton(this, "") { toggleFavorite() }.apply { tag = "favorite" }
        buttons.addView(favoriteButton)
        listOf(title, subtitle, meta, intro, buttons).forEach { info.addView(it) }
        top.addView(info, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        column.addView(top)
        column.addView(label(24f, "#FFFFFF").apply { setPadding(0, 36, 0, 12); show(UiText.t("选集", "قىسىملار"), bold = true) })
        episodes = LinearLayout(this)
        column.addView(HorizontalScrollView(this).apply { addView(episodes) })
        content = ScrollView(this).apply { addView(column) }

        loading = UmutLoadingView(this)
        errorText = label(24f, "#DDDDDD").apply { gravity = Gravity.CENTER }
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.parseColor("#181818"))
            addView(content, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(loading, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(errorText, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        })
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.state.collect(::render) }
        }
        if (viewModel.state.value.video == null) viewModel.load()
    }

    private fun render(state: VideoDetailState) {
        loading.isVisible = state.isLoading
        errorText.isVisible = state.error.isNotBlank()
        errorText.show(state.error)
        content.isVisible = state.video != null
        val video = state.video ?: return
        if (video == shown) return
        shown = video
        title.show(video.title.ifBlank { intent.getStringExtra(EXTRA_TITLE).orEmpty() }, bold = true)
        subtitle.show(video.subtitle)
        meta.show(listOfNotNull(
            video.score.takeIf { it.isNotBlank() }?.let { UiText.t("评分 ", "نومۇر ") + it },
            "VIP".takeIf { video.vip == 1 },
            video.price.takeIf { (it.toDoubleOrNull() ?: 0.0) > 0.0 }?.let { UiText.t("价格 ¥", "باھاسى ¥") + it }
        ).joinToString("  ·  "))
        intro.show(video.intro)
        TvImageLoader.loadPoster(cover, video.cover, 640, 360)
        episodes.removeAllViews()
        video.episodes.forEach { episode ->
            val name = if (episode.vip == 1) "${episode.name} VIP" else episode.name
            episodes.addView(tvButton(this, name) { open(video, episode.sonId, "${video.title} ${episode.name}") }
                .apply { tag = "episode-${episode.sonId}" })
        }
        playButton.requestFocus()
        lifecycleScope.launch { showFavorite(favorites.isFavorite(video.videoId)) }
    }

    private fun toggleFavorite() {
        val video = shown ?: return
        lifecycleScope.launch { showFavorite(favorites.toggle(video)) }
    }

    private fun showFavorite(on: Boolean) {
        favoriteButton.show(if (on) UiText.t("已收藏", "ساقلاندى") else UiText.t("收藏", "ساقلاش"))
    }

    /** sonId 0 lets the player start from the server's default episode. */
    private fun open(video: VideoDetailUi, sonId: Long, name: String) {
        startActivity(PlayerActivity.createIntent(this, video.videoId, sonId, name, video.cover))
    }

    private fun label(size: Float, color: String) = TextView(this).apply {
        textSize = size
        setTextColor(Color.parseColor(color))
        setPadding(0, 0, 0, 12)
    }

    companion object {
        private const val EXTRA_ID = "id"
        private const val EXTRA_TITLE = "title"

        fun createIntent(context: Context, id: Long, title: String): Intent = Intent(context, VideoDetailActivity::class.java).putExtra(EXTRA_ID, id).putExtra(EXTRA_TITLE, title)
    }
}
