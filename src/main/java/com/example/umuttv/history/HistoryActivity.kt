package com.example.umuttv.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.umuttv.common.CardGridPage
import com.example.umuttv.common.UiText
import com.example.umuttv.player.PlayerActivity
import kotlinx.coroutines.launch

/**
 * Watch history, newest first, as cards: a card resumes its video and episode in the player;
 * "delete" removes the card last focused and "clear" removes all.
 */
class HistoryActivity : AppCompatActivity() {
    private val viewModel: HistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = CardGridPage(this) { card ->
            startActivity(PlayerActivity.createIntent(this, card.parentVideoId, card.sonId, card.title, card.imageUrl))
        }
        page.buttons(page.row(), listOf(UiText.t("删除", "ئۆچۈرۈش"), UiText.t("清空", "تازىلاش"))) { index ->
            if (index == 0) page.selectedCard?.let(viewModel::delete) else viewModel.clearAll()
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { page.show(it.items, it.loading, it.error) }
            }
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, HistoryActivity::class.java)
    }
}
