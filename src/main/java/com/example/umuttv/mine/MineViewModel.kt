package com.example.umuttv.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.umuttv.common.UiText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the profile: the stored session at once, then the server's copy from [refresh].
 */
class MineViewModel : ViewModel() {
    private val repository = MineRepository()
    private val _state = MutableStateFlow(MineUiState(user = repository.getLocalUser()))
    val state: StateFlow<MineUiState> = _state.asStateFlow()
    private var refreshJob: Job? = null

    init {
        refresh()
    }

    /** A failed refresh keeps the shown user and adds the error text. */
    fun refresh() {
        _state.value = _state.value.copy(loading = true, error = "")
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            runCatching { repository.refreshUser() }
                .onSuccess { _state.value = MineUiState(user = it) }
                .onFailure {
                    if (it is CancellationException) return@onFailure
                    _state.value = _state.value.copy(
                        loading = false,
                        error = it.message ?: UiText.t("用户信息加载失败", "ئىشلەتكۈچى ئۇچۇرىنى يۈكلەش مەغلۇپ بولدى")
                    )
                }
        }
    }

    /** Cancels a pending refresh first, since its answer would save the session again. */
    fun logout() {
        refreshJob?.cancel()
        repository.logout()
        _state.value = MineUiState()
    }
}
