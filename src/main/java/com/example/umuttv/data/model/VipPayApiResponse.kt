package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

// ── VIP Pay API response ────────────────────────────
data class VipPayApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: VipPayData? = null,
)
