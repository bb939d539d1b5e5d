/*
 * Holds a Gson-parsed reply carrying a status code, message, token and optional user data.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class UserInfoApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("token") val token: String = "",
    @SerializedName("data") val data: UserInfoData? = null
)
