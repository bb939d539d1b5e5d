/*
 * Wraps a playback response, and data stays null when the JSON omits it.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class CurrentPlayApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: VideoPlayInfo? = null,
)
