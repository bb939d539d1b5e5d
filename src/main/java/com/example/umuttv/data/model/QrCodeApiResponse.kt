package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * data is null when the server sends no QR code.
 */
data class QrCodeApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: QrCodeData? = null,
)
