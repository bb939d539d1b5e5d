package com.example.umuttv.splash

import com.example.umuttv.data.model.DevConfigData

/**
 * done is set once the config load has ended either way; devConfig is null after a failure.
 */
data class SplashUiState(
    val loading: Boolean = true,
    val devConfig: DevConfigData? = null,
    val done: Boolean = false,
    val errorMessage: String = ""
)
