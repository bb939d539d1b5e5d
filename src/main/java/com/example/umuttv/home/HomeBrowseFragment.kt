/*
 * Builds the home screen as Leanback rows from the HomeViewModel state, with a hero carousel, two
 * navigation rows and a titled card row per non-empty list. observeState collects uiState while
 * the view is started and turns each state into a status row, a toast or a full rebuild through
 * bindRows. The hasBoundContent flag, shared by the state handlers and refreshLanguage, decides
 * whether a later loading or error state may replace the rows or only shows a toast. Clicks on
 * cards open detail or other screens, or ask the view model to load a tab, which sends new states
 * back through the same path.
 */
package com.example.umuttv.home

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.umuttv.classification.ClassificationActivity
import com.example.umuttv.common.TvImageLoader
import com.example.umuttv.common.UiText
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.detail.VideoDetailActivity
import com.example.umuttv.history.HistoryActivity
import com.example.umuttv.mine.LoginActivity
import com.example.umuttv.mine.MineActivity
import com.example.umuttv.search.SearchActivity
import kotlinx.coroutines.launch

class HomeBrowseFragment : RowsSupportFragment() {
    /**
     * Scoped to this fragment through viewModels, so state outlives view recreation but not the
     * fragment itself.
     */
    private val viewModel: HomeViewModel by viewModels()
    private val listRowPresenter = ListRowPresenter().apply {
        shadowEnabled = false
        selectEffectEnabled = false
    }
    /**
     * Lazy so the adapter is built on first use, with the presenter that every added ListRow goes
     * through.
     */
    private val rowsAdapter by lazy { ArrayObjectAdapter(listRowPresenter) }
    private val cardPresenter = CardPresenter()
    private val heroPresenter = HeroCardPresenter()
    private val quickActionPresenter = QuickActionPresenter()
    private val actionPresenter = ActionPresenter()
    private val statusPresenter = StatusPresenter()
    /**
     * Turns true on the first bindRows that yields content; no code here sets it back to false.
     */
    private var hasBoundContent = false

    /**
     * Adapter and click listener are set before collection starts, and load is called last, so the
     * first emitted state already has an adapter to fill.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()

        adapter = rowsAdapter
        setOnItemViewClickedListener(itemClickedListener)
        observeState()
        viewModel.load(HomeTab.HOME)
    }

    /**
     * Alignment values are zeroed so rows align at the top edge instead of Leanback's default
     * centring.
     */
    private fun setupUI() {
        setAlignment(0)

        view?.setBackgroundColor(0xFF181818.toInt())

        // Deferred with post so the lookups run after the current layout work; if an inner grid is
        // not found yet, the let blocks do nothing.
        view?.post {
            val verticalGrid = view?.findViewById<VerticalGridView>(
                androidx.leanback.R.id.container_list
            )
            verticalGrid?.let { grid ->
                grid.setPadding(26, 0, 0, 0)
                grid.setClipToPadding(false)  // 允许子view显示在padding外
                grid.setWindowAlignment(0)
                grid.setWindowAlignmentOffset(0)
                grid.setItemAlignmentOffset(0)
            }

            // findViewById returns only the first matching row grid, so only that row gets the
            // padding change.
            val horizontalGrid = view?.findViewById<HorizontalGridView>(androidx.leanback.R.id.row_content)
            horizontalGrid?.let { grid ->
                grid.setPadding(0, 0, 0, 0)
                grid.setClipToPadding(false)
            }
        }
    }

    private val itemClickedListener = OnItemViewClickedListener { _, item, _, _ ->
        when (item) {
            is HeroCarouselItem -> {
                // selected() may give null, and then the click does nothing.
                item.selected()?.let { card ->
                    startActivity(VideoDetailActivity.createIntent(requireContext(), card.id, card.title))
                }
            }
            is UmutCardItem -> {
                startActivity(VideoDetailActivity.createIntent(requireContext(), item.id, item.title))
            }
            is QuickActionItem.History -> startActivity(HistoryActivity.createIntent(requireContext()))
            is QuickActionItem.Search -> startActivity(SearchActivity.createIntent(requireContext()))
            is QuickActionItem.Classification -> startActivity(ClassificationActivity.createIntent(requireContext()))
            is QuickActionItem.Recommend -> viewModel.load(HomeTab.HOME)
            is QuickActionItem.Ranking -> startActivity(SearchActivity.createIntent(requireContext()))
            is ActionCardItem.Tab -> viewModel.load(item.tab)
            is ActionCardItem.History -> startActivity(HistoryActivity.createIntent(requireContext()))
            is ActionCardItem.Search -> startActivity(SearchActivity.createIntent(requireContext()))
            is ActionCardItem.Classification -> startActivity(ClassificationActivity.createIntent(requireContext()))
            is ActionCardItem.Mine -> startActivity(
                if (LocalStore.isLoggedIn()) {
                    MineActivity.createIntent(requireContext())
                } else {
                    LoginActivity.createIntent(requireContext())
                }
            )
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so the latest state is bound
            // again when the screen comes back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    when {
                        // Loading is tested first, so a state that is loading and carries an error
                        // is shown as loading.
                        state.loading -> {
                            // Before any content, the status row fills the screen; after that,
                            // rows stay and only a toast is shown.
                            if (!hasBoundContent) {
                                bindStatus(UiText.t("加载中...", "يۈكلىنىۋاتىدۇ..."))
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    UiText.t("正在加载...", "يۈكلىنىۋاتىدۇ..."),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        state.error.isNotBlank() -> {
                            // 显示错误提示，再次加载时不会清空当前内容
                            Toast.makeText(
                                requireContext(),
                                state.error,
                                Toast.LENGTH_LONG
                            ).show()

                            // Once content is bound, an error leaves the old rows in place.
                            if (!hasBoundContent) {
                                bindStatus(state.error)
                            }
                        }
                        else -> {
                            bindRows(state)
                            // Requesting the index emits a later state that rebuilds the rows
                            // again, now with the search-index rows; once searchIndexLoaded is
                            // true it is not requested again.
                            if (!state.searchIndexLoaded) {
                                viewModel.loadSearchIndex()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun bindRows(state: HomeUiState) {
        // Every state rebuilds all rows from scratch rather than patching rows.
        rowsAdapter.clear()
        val heroItems = heroItems(state)
        if (heroItems.isNotEmpty()) {
            addHeroRow(heroItems)
        }
        // The navigation rows follow the hero. They are not content, so the empty check below
        // leaves them out.
        addQuickActionRow()
        addActionRow()
        // Counts hero plus navigation rows, so for example 3 with a hero or 2 without, which the
        // empty check compares against.
        val navigationRows = rowsAdapter.size()

        addRow(UiText.t("最新上线", "ئەڭ يېڭى قوشۇلغان"), state.newTv)
        addRow(UiText.t("最近更新", "يېقىنقى يېڭىلانغان"), state.update)
        addRow(UiText.t("即将上映", "پات يېقىندا"), state.future)

        addRow(UiText.t("热门推荐", "ئاۋات تەۋسىيە"), state.hot)
        addRow(UiText.t("爱情电影", "مۇھەببەت كىنولىرى"), state.romance)
        addRow(UiText.t("动作电影", "ھەرىكەتلىك كىنولار"), state.action)
        addRow(UiText.t("科幻电影", "فانتازىيە كىنولىرى"), state.science)
        addRow(UiText.t("恐怖电影", "قورقۇنچلۇق كىنولار"), state.horror)
        addRow(UiText.t("国产剧场", "جۇڭگو مەيدانلىرى"), state.chineseCinema)
        addRow(UiText.t("印度电影", "ھىندىستان كىنولىرى"), state.indianMovies)
        addRow(UiText.t("韩剧推荐", "كورىيە تىياتىرى"), state.koreanMovie)
        addRow(UiText.t("欧美专区", "ياۋروپا-ئامېرىكا"), state.americanMovies)
        addRow(UiText.t("动漫推荐", "كارتون تەۋسىيە"), state.anime)
        addRow(UiText.t("国漫推荐", "جۇڭگو كارتونى"), state.chineseAnimation)
        addRow("4K HDR", state.movie4k)
        addRow(UiText.t("明星推荐", "چولپان تەۋسىيە"), state.starVideos)
        addRow(UiText.t("专题推荐", "مەخسۇس تەۋسىيە"), state.sahipaVideos)
        addRow(UiText.t("热搜电影", "ئاۋات ئىزدەلگەن كىنولار"), state.searchIndex.hot)
        addRow(UiText.t("本周排行", "بۇ ھەپتىلىك رەت تەرتىپ"), state.searchIndex.week)
        addRow(UiText.t("热播电视剧", "ئاۋات تېلېۋىزىيە تىياتىرى"), state.searchIndex.tv)

        // No content rows only when there are no hero candidates and every list is empty. The
        // status row then replaces everything, so hasBoundContent stays false.
        if (heroItems.isEmpty() && rowsAdapter.size() == navigationRows) {
            bindStatus(UiText.t("暂无内容", "مەزمۇن يوق"))
        } else {
            hasBoundContent = true
            prefetchFirstScreen(state)
            keepHeroVisible()
        }
    }

    /**
     * Replaces every row with one headerless row holding only the message.
     */
    private fun bindStatus(message: String) {
        rowsAdapter.clear()
        val adapter = ArrayObjectAdapter(statusPresenter)
        adapter.add(message)
        rowsAdapter.add(ListRow(HeaderItem(""), adapter))
    }

    private fun addHeroRow(data: List<UmutCardItem>) {
        if (data.isEmpty()) return
        val adapter = ArrayObjectAdapter(heroPresenter)
        // The whole carousel is one item of its row, holding at most 8 cards.
        adapter.add(HeroCarouselItem(data.take(8)))
        rowsAdapter.add(ListRow(HeaderItem(""), adapter))
    }

    private fun keepHeroVisible() {
        // Posted so selection and scroll apply after the new rows are laid out; position 0 is the
        // hero row, or the quick action row when no hero was added.
        view?.post {
            setSelectedPosition(0, false)
            view?.findViewById<VerticalGridView>(androidx.leanback.R.id.container_list)?.scrollToPosition(0)
        }
    }

    /**
     * Lists are taken in this order, so earlier lists win; cards without an image are dropped, and
     * distinctBy keeps the first card per id. Example: top with 5 cards and hot with 6, 2 of them
     * repeating top ids, yields 5 plus hot's first 3 new ones.
     */
    private fun heroItems(state: HomeUiState): List<UmutCardItem> = listOf(
        state.top,
        state.hot,
        state.newTv,
        state.update,
        state.future,
        state.movie4k,
        state.romance,
        state.action
    ).flatten()
        .filter { it.imageUrl.isNotBlank() }
        .distinctBy { it.id }
        .take(8)

    private fun addQuickActionRow() {
        val adapter = ArrayObjectAdapter(quickActionPresenter)
        adapter.add(QuickActionItem.History)
        adapter.add(QuickActionItem.Classification)
        adapter.add(QuickActionItem.Ranking)
        adapter.add(QuickActionItem.Recommend)
        adapter.add(QuickActionItem.Search)
        rowsAdapter.add(ListRow(HeaderItem(""), adapter))
    }

    /** One card per home tab, then the screens that the home opens. */
    private fun addActionRow() {
        val adapter = ArrayObjectAdapter(actionPresenter)
        // values() gives the tabs in declaration order, so the cards follow the enum.
        HomeTab.values().forEach { adapter.add(ActionCardItem.Tab(it)) }
        adapter.add(ActionCardItem.Search)
        adapter.add(ActionCardItem.History)
        adapter.add(ActionCardItem.Classification)
        adapter.add(ActionCardItem.Mine)
        rowsAdapter.add(ListRow(HeaderItem(""), adapter))
    }

    private fun addRow(title: String, data: List<UmutCardItem>) {
        // Empty lists add no row, which is why the empty check in bindRows works by counting rows.
        if (data.isEmpty()) return
        val adapter = ArrayObjectAdapter(cardPresenter)
        data.forEach { adapter.add(it) }
        rowsAdapter.add(ListRow(HeaderItem(title), adapter))
    }

    private fun prefetchFirstScreen(state: HomeUiState) {
        // Only the first 6 top items get hero image and logo prefetches, at fixed pixel sizes.
        state.top.take(6).forEach { item ->
            TvImageLoader.prefetchHero(item.imageUrl, 1240, 408)
            TvImageLoader.prefetchHero(item.logoUrl, 330, 112)
        }
        // Posters from these four lists are prefetched in order up to 28 in total; duplicates
        // across lists are not removed.
        listOf(state.newTv, state.update, state.future, state.hot)
            .flatten()
            .take(28)
            .forEach { item -> TvImageLoader.prefetchPoster(item.imageUrl, 270, 150) }
    }

    /**
     * Lets the host switch tabs; the result comes back through observeState like any other load.
     */
    fun loadTab(tab: HomeTab) {
        viewModel.load(tab)
    }

    companion object {
        /**
         * Takes no arguments, so the fragment always starts on the home tab.
         */
        fun newInstance(): HomeBrowseFragment {
            return HomeBrowseFragment()
        }
    }

    /**
     * Rebuilds from the current state so row titles pick up the language now returned by UiText.
     * A loading or error status with no rows bound yet stays until its load ends.
     */
    fun refreshLanguage() {
        val state = viewModel.uiState.value
        // && binds tighter than ||, so this rebuilds when content exists, or when the state is
        // neither loading nor in error; a first load still in progress keeps its status row.
        if (hasBoundContent || !state.loading && state.error.isBlank()) bindRows(state)
    }
}
