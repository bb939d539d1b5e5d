package com.example.umuttv.splash

import com.example.umuttv.data.model.DevConfigData
import com.example.umuttv.data.net.ApiClient

class SplashRepository {
    /**
     * The TV config comes first; the general one is asked only when that call fails.
     */
    suspend fun loadDevConfig(): DevConfigData =
        runCatching { ApiClient.api.getTvAppDevConfig() }.getOrElse { ApiClient.api.getDevConfig() }
}
