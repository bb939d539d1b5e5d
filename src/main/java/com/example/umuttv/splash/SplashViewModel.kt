/*
 * Loads a dev config with a 2.5 s limit and then publishes one finished SplashUiState holding
 * either the config or the error message, exposed read-only through state.
 */
package com.example.umuttv.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.umuttv.data.model.DevConfigData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class SplashViewModel(
    private val repository: SplashRepository = SplashRepository()
) : ViewModel() {
    private val _state = MutableStateFlow(SplashUiState())
    val state: StateFlow<SplashUiState> = _state.asStateFlow()

    fun start() {
        viewModelScope.launch {
            // runCatching also catches the timeout exception from withTimeout, so a slow load ends
            // as a failure state.
            val result = runCatching {
                withTimeout(2500L) { repository.loadDevConfig() }
            }
            // Runs after success or failure alike, so the total wait can reach about 2750 ms.
            delay(250L)
            _state.value = result.fold(
                onSuccess = { SplashUiState(loading = false, devConfig = it, done = true) },
                onFailure = { SplashUiState(loading = false, done = true, errorMessage = it.message.orEmpty()) }
            )
        }
    }
}
