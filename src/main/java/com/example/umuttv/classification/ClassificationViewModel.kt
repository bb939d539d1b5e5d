/*
 * Drives a filtered, paged video list held in one ClassificationUiState exposed as a read-only
 * StateFlow. Each action bumps latestLoad and launches a coroutine that marks loading, asks the
 * repository and then writes its answer, mostly only while no newer action has started. Filter
 * choices restart at page 1, while loadNextPage appends the following page to the shown list. On
 * failure the error field takes the exception message, or a fallback text when the message is
 * null.
 */
package com.example.umuttv.classification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.umuttv.common.UiText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ClassificationViewModel(
    private val repository: ClassificationRepository = ClassificationRepository()
) : ViewModel() {

    private val _state = MutableStateFlow(ClassificationUiState())
    val state: StateFlow<ClassificationUiState> = _state.asStateFlow()
    /** Counts the loads; an answer applies only while its load is still the latest. */
    private var latestLoad = 0

    init {
        loadInitial()
    }

    fun loadInitial() {
        // The number is taken before launching, so a later action's increment marks this run stale
        // even if its coroutine has not started yet.
        val load = ++latestLoad
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = "")
            runCatching {
                val filters = repository.loadFilters()
                // Filters and the first page load one after the other; if either throws, nothing
                // from this run is applied except the error.
                filters to repository.loadVideos(
                    mainCategory = MainCategory.ALL,
                    category = null,
                    area = null,
                    year = null,
                    age = null,
                    quality = QualityFilter.ALL,
                    page = 1
                )
            }.onSuccess { (filters, videos) ->
                // A selection made meanwhile keeps its choices and list; only the filters are taken.
                _state.value = if (load == latestLoad) ClassificationUiState(loading = false, filters = filters, videos = videos)
                else _state.value.copy(filters = filters)
            }.onFailure {
                _state.value = _state.value.copy(
                    loading = false,
                    error = it.message ?: UiText.t("\u5206\u7c7b\u52a0\u8f7d\u5931\u8d25", "\u062a\u06c8\u0631\u0644\u06d5\u0631\u0646\u0649 \u064a\u06c8\u0643\u0644\u06d5\u0634 \u0645\u06d5\u063a\u0644\u06c7\u067e \u0628\u0648\u0644\u062f\u0649")
                )
            }
        }
    }

    /**
     * Choosing FREE forces the quality to FREE, while other categories keep the current quality.
     * For example, quality ALL, then FREE gives FREE, and switching back to ALL still leaves FREE.
     */
    fun selectMainCategory(category: MainCategory) {
        reload(
            mainCategory = category,
            quality = if (category == MainCategory.FREE) QualityFilter.FREE else _state.value.quality
        )
    }

    /**
     * Passing null sets that filter to null, the same value the initial load sends.
     */
    fun selectCategory(option: FilterOption?) = reload(category = option)
    fun selectArea(option: FilterOption?) = reload(area = option)
    fun selectYear(option: FilterOption?) = reload(year = option)
    fun selectAge(option: FilterOption?) = reload(age = option)
    fun selectQuality(option: QualityFilter) = reload(quality = option)

    fun loadNextPage() {
        val current = _state.value
        // While any load is running, no further page is requested, so one page cannot be appended
        // twice.
        if (current.loading) return
        val load = ++latestLoad
        viewModelScope.launch {
            val nextPage = current.page + 1
            // Writes here and below start from the snapshot taken before launching, not from the
            // live state.
            _state.value = current.copy(loading = true, error = "")
            runCatching {
                repository.loadVideos(
                    current.mainCategory,
                    current.category,
                    current.area,
                    current.year,
                    current.age,
                    current.quality,
                    nextPage
                )
            }.also { if (load != latestLoad) return@launch }.onSuccess {
                // The also-step returns from the whole coroutine when a newer load began, so
                // neither branch writes. With page 1, this requests page 2 and stores page 2 with
                // the old videos followed by the new ones.
                _state.value = current.copy(loading = false, page = nextPage, videos = current.videos + it)
            }.onFailure {
                // The page number stays unchanged on failure, so a retry asks for the same page
                // again.
                _state.value = current.copy(
                    loading = false,
                    error = it.message ?: UiText.t("\u52a0\u8f7d\u66f4\u591a\u5931\u8d25", "\u062a\u06d0\u062e\u0649\u0645\u06c7 \u0643\u06c6\u067e \u064a\u06c8\u0643\u0644\u06d5\u0634 \u0645\u06d5\u063a\u0644\u06c7\u067e \u0628\u0648\u0644\u062f\u0649")
                )
            }
        }
    }

    /**
     * Each default reads the state when called, so every select function changes one field and
     * keeps the rest.
     */
    private fun reload(
        mainCategory: MainCategory = _state.value.mainCategory,
        category: FilterOption? = _state.value.category,
        area: FilterOption? = _state.value.area,
        year: FilterOption? = _state.value.year,
        age: FilterOption? = _state.value.age,
        quality: QualityFilter = _state.value.quality
    ) {
        val current = _state.value
        val load = ++latestLoad
        viewModelScope.launch {
            // Previous videos stay visible until the first page of the new selection arrives
            _state.value = current.copy(
                loading = true,
                error = "",
                mainCategory = mainCategory,
                category = category,
                area = area,
                year = year,
                age = age,
                quality = quality,
                page = 1
            )
            runCatching {
                repository.loadVideos(mainCategory, category, area, year, age, quality, 1)
            }.also { if (load != latestLoad) return@launch }.onSuccess {
                // This builds on the live state, which already holds the choices written above,
                // and replaces the list rather than appending to it.
                _state.value = _state.value.copy(loading = false, videos = it)
            }.onFailure {
                _state.value = _state.value.copy(
                    loading = false,
                    error = it.message ?: UiText.t("\u5217\u8868\u52a0\u8f7d\u5931\u8d25", "\u062a\u0649\u0632\u0649\u0645\u0644\u0649\u0643\u0646\u0649 \u064a\u06c8\u0643\u0644\u06d5\u0634 \u0645\u06d5\u063a\u0644\u06c7\u067e \u0628\u0648\u0644\u062f\u0649")
                )
            }
        }
    }
}
