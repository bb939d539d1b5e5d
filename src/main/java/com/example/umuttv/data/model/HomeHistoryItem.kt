/*
 * Maps one history entry via Gson; missing keys leave pid at 0 and the text fields empty.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class HomeHistoryItem(
    @SerializedName("pid")
    val pid: Long = 0L,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("name_wi")
    val nameWi: String = "",
    @SerializedName("progress")
    val progress: String = ""
)
