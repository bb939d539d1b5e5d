package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply that carries only a status: code 1 is success, and msg or message holds the server's text.
 */
data class BaseApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("message") val message: String = "",
)
