package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

// ── VIP Order Status API response ────────────────────
data class VipOrderApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: VipOrderData? = null,
)
