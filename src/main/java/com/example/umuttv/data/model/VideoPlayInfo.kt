/*
 * Gson target for one playback entry, where fields absent from the JSON keep these defaults.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * suzuks is typed List<Any>, so Gson fills it with generic maps, lists, strings, doubles or
 * booleans.
 */
data class VideoPlayInfo(
    @SerializedName("play_url") val playUrl: String = "",
    @SerializedName("definite") val definite: Int = 0,
    @SerializedName("dif") val dif: Int = 0,
    @SerializedName("is4k") val is4k: Boolean = false,
    @SerializedName("suzuks") val suzuks: List<Any> = emptyList(),
    @SerializedName("suzuk_mod") val suzukMod: Int = 0
)
