/*
 * Payload of the VIP order status reply, which Gson fills with zero or empty defaults for missing
 * keys.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class VipOrderData(
    @SerializedName("pay_status") val payStatus: Int = 0,
    @SerializedName("pay_time") val payTime: Long = 0,
    @SerializedName("month") val month: Int = 0,
    @SerializedName("vip_end") val vipEnd: String = "",
)
