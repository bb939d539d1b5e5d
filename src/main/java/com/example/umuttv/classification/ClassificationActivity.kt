package com.example.umuttv.classification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.umuttv.common.CardGridPage
import com.example.umuttv.detail.VideoDetailActivity
import kotlinx.coroutines.launch

/**
 * A row of filter actions over the video cards. Choosing one of the first six lists its choices
 * in a second row (the current one marked) and a choice reloads the videos; More loads the next
 * page. A card opens the detail page.
 */
class ClassificationActivity : AppCompatActivity() {
    private val viewModel: ClassificationViewModel by viewModels()
    private lateinit var page: CardGridPage
    private lateinit var actions: LinearLayout
    private lateinit var choices: LinearLayout
    /** Index of the action whose choices show, -1 for none. */
    private var open = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        page = CardGridPage(this) { startActivity(VideoDetailActivity.createIntent(this, it.id, it.title)) }
        actions = page.row()
        choices = page.row()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.state.collect(::render) }
        }
    }

    private fun render(state: ClassificationUiState) {
        val items = listOf(
            FilterActionItem.Main(state.mainCategory), FilterActionItem.Category(state.category),
            FilterActionItem.Area(state.area), FilterActionItem.Year(state.year), FilterActionItem.Age(state.age),
            FilterActionItem.Quality(state.quality), FilterActionItem.More,
        )
        page.buttons(actions, items.map { "${it.title}\n${it.subtitle}" }) { index ->
            if (items[index] == FilterActionItem.More) {
                viewModel.loadNextPage()
            } else {
                open = if (open == index) -1 else index
                render(viewModel.state.value)
            }
        }
        val kind = FilterKind.entries.getOrNull(open - 1)
        if (open == 0) {
            val mains = MainCategory.entries
            page.buttons(choices, mains.map { it.label() }, mains.indexOf(state.mainCategory)) { pick { viewModel.selectMainCategory(mains[it]) } }
        } else {
            val filters: List<UiFilter> = when {
                kind != null -> options(state, kind).let { (list, current) ->
                    (listOf(null) + list).map { UiFilter.Option(kind, it, it == current) }
                }
                open == 5 -> QualityFilter.entries.map { UiFilter.Quality(it, it == state.quality) }
                else -> emptyList()
            }
            page.buttons(choices, filters.map { it.title }, filters.indexOfFirst { it.selected }) { pick { select(filters[it]) } }
        }
        page.show(state.videos, state.loading, state.error)
    }

    /** Closes the choices row, then applies the choice. */
    private fun pick(choose: () -> Unit) {
        open = -1
        choose()
    }

    private fun select(filter: UiFilter) = when (filter) {
        is UiFilter.Quality -> viewModel.selectQuality(filter.value)
        is UiFilter.Option -> when (filter.kind) {
            FilterKind.CATEGORY -> viewModel.selectCategory(filter.option)
            FilterKind.AREA -> viewModel.selectArea(filter.option)
            FilterKind.YEAR -> viewModel.selectYear(filter.option)
            FilterKind.AGE -> viewModel.selectAge(filter.option)
        }
    }

    /** The choices of [kind] from the loaded filters, with the current one. */
    private fun options(state: ClassificationUiState, kind: FilterKind) = when (kind) {
        FilterKind.CATEGORY -> state.filters.categories to state.category
        FilterKind.AREA -> state.filters.areas to state.area
        FilterKind.YEAR -> state.filters.years to state.year
        FilterKind.AGE -> state.filters.ages to state.age
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, ClassificationActivity::class.java)
    }
}
