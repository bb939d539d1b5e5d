package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * status, token and user may come at the top level or under data; top-level status stays null when
 * absent, so the nested one can be used.
 */
data class LoginStatusApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("data") val data: LoginStatusData? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("token") val token: String = "",
    @SerializedName("user") val user: UserInfo? = null,
)
