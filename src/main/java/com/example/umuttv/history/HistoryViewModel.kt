/*
 * Holds the history screen state, starting collection of the repository's card flow on
 * construction and turning each emission, or a failure of the flow, into a new HistoryUiState.
 * Delete and clear only write through the repository; the shown list changes only when the
 * observed flow emits again.
 */
package com.example.umuttv.history

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.umuttv.common.UiText
import com.example.umuttv.home.UmutCardItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = HistoryRepository(application)
    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    init {
        observeHistory()
    }

    private fun observeHistory() {
        viewModelScope.launch {
            runCatching {
                // collect suspends for the life of the flow. Each emission builds a fresh state,
                // so any earlier error text is cleared, and a failure leaves the items empty.
                repository.observeHistory().collect { items ->
                    _state.value = HistoryUiState(
                        loading = false,
                        items = items,
                    )
                }
            }.onFailure { error ->
                _state.value = HistoryUiState(
                    loading = false,
                    error = error.message ?: UiText.t("历史记录加载失败", "تارىخنى يۈكلەش مەغلۇپ بولدى"),
                )
            }
        }
    }

    fun delete(item: UmutCardItem) {
        viewModelScope.launch {
            runCatching {
                repository.delete(item.parentVideoId, item.sonId)
            }.onFailure { error ->
                _state.value = _state.value.copy(
                    error = error.message ?: UiText.t("删除历史失败", "تارىخنى ئۆچۈرۈش مەغلۇپ بولدى"),
                )
            }
        }
    }

    fun clearAll() {
        viewModelScope.launch {
            runCatching {
                repository.clearAll()
            }.onFailure { error ->
                _state.value = _state.value.copy(
                    error = error.message ?: UiText.t("清空历史失败", "تارىخنى تازىلاش مەغلۇپ بولدى"),
                )
            }
        }
    }
}
