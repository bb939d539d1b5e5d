/*
 * Wraps a home response, and data stays null when the JSON has no data key.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class HomeApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: HomeData? = null,
)
