package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * key is polled for the login status; qrcode is either an image URL or the text to encode;
 * expiredAt is in epoch seconds, 0 when absent.
 */
data class QrCodeData(
    @SerializedName("key") val key: String = "",
    @SerializedName("qrcode") val qrcode: String = "",
    @SerializedName("expired_at") val expiredAt: Long = 0L,
)
