/*
 * Gson target for a video detail reply with a status code, message and nullable detail data.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class VideoDetailApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: VideoDetailData? = null
)
