package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * The nested form of a QR login status: 1 means confirmed.
 */
data class LoginStatusData(
    @SerializedName("status") val status: Int? = null,
    @SerializedName("message") val message: String = "",
    @SerializedName("token") val token: String = "",
    @SerializedName("user") val user: UserInfo? = null,
)
