package com.example.umuttv.data.net

object ApiConfig {
    /**
     * Must end with "/"; Retrofit rejects a base URL without it.
     */
    const val BASE_URL = "https://api.mediahub.example/"
    const val REFERER = "https://api.mediahub.example"
    const val PLATFORM = "ANDROID"
    const val INITIAL_LVERSION = "0"
    const val APPT = "2"
    const val APP = "1"
    const val CLIENT = "app"
}
