/*
 * Wraps the reply's data object, and info stays null when the JSON omits it.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class UserInfoData(
    @SerializedName("info") val info: UserInfo? = null
)
