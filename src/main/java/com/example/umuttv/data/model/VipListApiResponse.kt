/*
 * Top-level Gson shape of the VIP plan list reply.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * data stays null when the payload is absent.
 */
data class VipListApiResponse(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: VipListData? = null,
)
