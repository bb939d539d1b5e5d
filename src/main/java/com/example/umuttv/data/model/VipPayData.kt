/*
 * Payload of the VIP pay reply; every field, including price, is kept as a string and defaults to
 * empty.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class VipPayData(
    @SerializedName("code_url") val codeUrl: String = "",
    @SerializedName("qr_code") val qrCode: String = "",
    @SerializedName("order_sn") val orderSn: String = "",
    @SerializedName("price") val price: String = "",
    @SerializedName("pay_type") val payType: String = "",
)
