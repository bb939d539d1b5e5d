/*
 * Shows the saved favorites list as a StateFlow and passes delete and clear requests to
 * FavoriteRepository. Collection starts once in init, and each emission replaces the whole state
 * with a loaded list. delete and clearAll only write failures into the error field, so the shown
 * list changes only through the observed flow.
 */
package com.example.umuttv.favorite

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.umuttv.common.UiText
import com.example.umuttv.home.UmutCardItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FavoriteViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = FavoriteRepository(application)
    private val _state = MutableStateFlow(FavoriteUiState())
    val state: StateFlow<FavoriteUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // If collecting throws, a fresh state is built with only the error, so items shown
            // earlier are not kept and collection does not restart.
            runCatching {
                repository.observeFavorites().collect { items ->
                    _state.value = FavoriteUiState(isLoading = false, items = items)
                }
            }.onFailure { e ->
                _state.value = FavoriteUiState(
                    isLoading = false,
                    error = e.message ?: UiText.t("收藏加载失败", "ساقلانمىلارنى يۈكلەش مەغلۇپ بولدى")
                )
            }
        }
    }

    fun delete(item: UmutCardItem) {
        viewModelScope.launch {
            // On failure, copy keeps the current items and loading flag and only sets error.
            runCatching { repository.delete(item.id) }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        error = e.message ?: UiText.t("删除收藏失败", "ساقلانمىنى ئۆچۈرۈش مەغلۇپ بولدى")
                    )
                }
        }
    }

    fun clearAll() {
        viewModelScope.launch {
            // Failure is handled the same way as in delete.
            runCatching { repository.clearAll() }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        error = e.message ?: UiText.t("清空收藏失败", "ساقلانمىلارنى تازىلاش مەغلۇپ بولدى")
                    )
                }
        }
    }
}
