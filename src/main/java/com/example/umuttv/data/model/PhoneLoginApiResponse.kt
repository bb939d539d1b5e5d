package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * The token, id and user may come at the top level or under data; MineRepository reads both.
 */
data class PhoneLoginApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("token") val token: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("user") val user: UserInfo? = null,
    @SerializedName("data") val data: PhoneLoginData? = null,
)
