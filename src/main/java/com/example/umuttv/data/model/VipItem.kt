/*
 * Holds one VIP plan entry that Gson reads from the items of a list reply.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin makes a no-argument constructor and Gson keeps these
 * values for missing keys.
 */
data class VipItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("name_wi") val nameWi: String = "",
    @SerializedName("price") val price: String = "",
    @SerializedName("price_now") val priceNow: String = "",
    @SerializedName("discount") val discount: Int = 0,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("sort") val sort: Int = 0,
)
