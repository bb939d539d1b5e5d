package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Here data is an array of videos, not an object.
 */
data class ClassListApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: List<ClassVideoItem> = emptyList(),
)
