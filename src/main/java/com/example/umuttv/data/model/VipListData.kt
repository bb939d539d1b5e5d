/*
 * Payload of the VIP list reply: the plans and a default QR code string.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class VipListData(
    @SerializedName("list") val list: List<VipItem> = emptyList(),
    @SerializedName("default_qrcode") val defaultQrcode: String = "",
)
