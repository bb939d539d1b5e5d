/*
 * Gson-mapped search response envelope holding a numeric code, a message and an optional data
 * payload.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class SearchApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: SearchData? = null,
)
