package com.example.umuttv.data.net

object ApiConfig {
    /**
     * Must end with "/"; Retrofit rejects a base URL without it. The system property umuttv.baseUrl
     * replaces it, so runs and tests can point the app at a local server.
     */
    val BASE_URL: String = System.getProperty("umuttv.baseUrl") ?: "https://api.mediahub.example/"
    const val REFERER = "https://api.mediahub.example"
    const val PLATFORM = "ANDROID"
    const val INITIAL_LVERSION = "0"
    const val APPT = "2"
    const val APP = "1"
    const val CLIENT = "app"
}
