/*
 * Holds the search screen's state as one StateFlow of SearchUiState, which each call updates by
 * copying the current value and calling the repository inside viewModelScope. search fetches
 * suggestions after a debounce. submitSuggestion fetches full results for a chosen item's title.
 * Both share searchJob, so a new request cancels the one still pending. loadDefault runs apart
 * from searchJob and fills defaultContent.
 */
package com.example.umuttv.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.umuttv.common.UiText
import com.example.umuttv.home.UmutCardItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SearchViewModel(
  private val repository: SearchRepository = SearchRepository(),
) : ViewModel() {
  private val _state = MutableStateFlow(SearchUiState())
  val state: StateFlow<SearchUiState> = _state.asStateFlow()
  /**
   * Holds the latest search or submit coroutine so the next request can cancel it before starting
   * its own.
   */
  private var searchJob: Job? = null

  fun loadDefault() {
    viewModelScope.launch {
      // Clears errorMessage at the start so an earlier failure is not shown while the default
      // content loads.
      _state.value = _state.value.copy(isDefaultLoading = true, errorMessage = "")
      runCatching { repository.loadDefault() }
        .onSuccess { content ->
          _state.value = _state.value.copy(
            isDefaultLoading = false,
            defaultContent = content,
          )
        }
        .onFailure { error ->
          _state.value = _state.value.copy(
            isDefaultLoading = false,
            errorMessage = error.message ?: UiText.t("默认搜索数据加载失败", "ئادەتتىكى ئىزدەش سانلىق مەلۇماتى يۈكلەنمىدى"),
          )
        }
    }
  }

  fun search(keyword: String, debounce: Boolean = true) {
    val trimmed = keyword.trim()
    // Cancels before the blank check, so typing "ab" and then clearing the field also drops the
    // pending "ab" suggest request.
    searchJob?.cancel()
    if (trimmed.isBlank()) {
      _state.value = _state.value.copy(
        isLoading = false,
        query = trimmed,
        errorMessage = "",
        items = emptyList(),
      )
      return
    }

    searchJob = viewModelScope.launch {
      // Each keystroke cancels the previous job during this 350 ms wait, so only the last keyword
      // of a burst reaches the repository.
      if (debounce) delay(350)
      _state.value = _state.value.copy(
        isLoading = true,
        query = trimmed,
        activeMode = SearchMode.SUGGEST,
        errorMessage = "",
      )
      runCatching { repository.suggest(trimmed) }
        .onSuccess { items ->
          _state.value = _state.value.copy(
            isLoading = false,
            query = trimmed,
            activeMode = SearchMode.SUGGEST,
            errorMessage = "",
            items = items,
          )
        }
        .onFailure { error ->
          _state.value = _state.value.copy(
            isLoading = false,
            query = trimmed,
            errorMessage = error.message ?: UiText.t("搜索失败", "ئىزدەش مەغلۇپ بولدى"),
          )
        }
    }
  }

  fun submitSuggestion(item: UmutCardItem) {
    searchJob?.cancel()
    val keyword = item.title.trim()
    // The early return comes after the cancel, so a pending suggest job is already stopped even
    // though the state is left unchanged.
    if (keyword.isBlank()) return

    searchJob = viewModelScope.launch {
      _state.value = _state.value.copy(
        isLoading = true,
        query = keyword,
        activeMode = SearchMode.RESULTS,
        errorMessage = "",
      )
      // Calls repository.search instead of suggest, and the returned items replace the suggestion
      // list under RESULTS mode.
      runCatching { repository.search(keyword) }
        .onSuccess { items ->
          _state.value = _state.value.copy(
            isLoading = false,
            query = keyword,
            activeMode = SearchMode.RESULTS,
            errorMessage = "",
            items = items,
          )
        }
        .onFailure { error ->
          _state.value = _state.value.copy(
            isLoading = false,
            query = keyword,
            activeMode = SearchMode.RESULTS,
            errorMessage = error.message ?: UiText.t("搜索失败", "ئىزدەش مەغلۇپ بولدى"),
          )
        }
    }
  }
}
