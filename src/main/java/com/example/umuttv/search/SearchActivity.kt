/*
 * Builds the search screen on a CardGridPage: the keyword field goes in the first row, the section
 * buttons in the second, and the card grid follows. Each text change goes to viewModel.search.
 * Each emitted state goes through render, which shows either the typed suggestions or results, or
 * one of five default sections picked by section. A card click reads the current state to decide
 * whether the same grid submits a suggestion or opens the detail page.
 */
package com.example.umuttv.search

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.umuttv.common.CardGridPage
import com.example.umuttv.common.TvFonts
import com.example.umuttv.common.UiText
import com.example.umuttv.detail.VideoDetailActivity
import kotlinx.coroutines.launch

/**
 * A keyword field over cards. With no keyword the cards are one section of the default content
 * (chosen by buttons); a typed keyword shows its suggestions, a chosen suggestion its results, and
 * a result (or a default card) opens the detail page.
 */
class SearchActivity : AppCompatActivity() {
    private val viewModel: SearchViewModel by viewModels()
    private lateinit var page: CardGridPage
    private lateinit var sections: LinearLayout
    /**
     * Indexes both the five-entry list in render and sectionLabels. It lives only in the activity,
     * so a recreated activity starts on the first section again.
     */
    private var section = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        page = CardGridPage(this) { card ->
            val state = viewModel.state.value
            // A non-blank query in SUGGEST mode means the grid holds suggestions, so the click
            // submits one. A blank query or any other mode means the card is a video to open by id
            // and title.
            if (state.query.isNotBlank() && state.activeMode == SearchMode.SUGGEST) {
                viewModel.submitSuggestion(card)
            } else {
                startActivity(VideoDetailActivity.createIntent(this, card.id, card.title))
            }
        }
        val field = EditText(this).apply {
            tag = "keyword"
            hint = UiText.t("查找影片", "فىلىم ئىزدەش")
            textSize = 22f
            isSingleLine = true
            setTextColor(Color.WHITE)
            setHintTextColor(Color.parseColor("#888888"))
            setBackgroundColor(Color.parseColor("#242424"))
            setPadding(24, 12, 24, 12)
            TvFonts.apply(this)
            // Clearing the field is passed on too; a blank query sends render back to the default
            // sections.
            doAfterTextChanged { viewModel.search(it.toString()) }
        }
        // The field is 720 px wide in the first row. The next row() becomes the button bar, so the
        // buttons sit under the field.
        page.row().addView(field, LinearLayout.LayoutParams(720, LinearLayout.LayoutParams.WRAP_CONTENT))
        sections = page.row()
        // Default content is asked for only on a fresh start; after recreation the view model from
        // viewModels() is reused.
        if (savedInstanceState == null) viewModel.loadDefault()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.state.collect(::render) }
        }
    }

    /** A blank query shows the chosen default section; otherwise the suggestions or results. */
    private fun render(state: SearchUiState) {
        val typed = state.query.isNotBlank()
        sections.visibility = if (typed) View.GONE else View.VISIBLE
        // Buttons are rebuilt on each render with section marked. A click stores the index and
        // re-renders from the current value, since a local choice emits no new state.
        page.buttons(sections, sectionLabels(), section) { section = it; render(viewModel.state.value) }
        val content = state.defaultContent
        // The order must match sectionLabels. For example, section 2 picks content.tv under the
        // third label.
        val items = if (typed) state.items else listOf(content.hot, content.week, content.tv, content.cartoon, content.program)[section]
        // The spinner follows the list shown: isLoading for typed items, isDefaultLoading for a
        // default section.
        page.show(items, if (typed) state.isLoading else state.isDefaultLoading, state.errorMessage)
    }

    private fun sectionLabels() = listOf(
        UiText.t("热搜电影", "ئاۋات ئىزدەلگەن كىنولار"),
        UiText.t("本周排行", "بۇ ھەپتىلىك رەت تەرتىپ"),
        UiText.t("热播电视剧", "ئاۋات تېلېۋىزىيە تىياتىرى"),
        UiText.t("动漫", "كارتون"),
        UiText.t("综艺", "سەنئەت"),
    )

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SearchActivity::class.java)
    }
}
