package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * The nested form of a phone login reply.
 */
data class PhoneLoginData(
    @SerializedName("token") val token: String = "",
    @SerializedName("uid") val uid: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("user") val user: UserInfo? = null,
)
