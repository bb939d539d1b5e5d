/*
 * Carries device configuration parsed by Gson: update flags and version fields, download links,
 * descriptions and an ip string.
 */
package com.example.umuttv.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * box_elan stays as raw JsonElement items for callers to read; app_des2 feeds appDesZh; a missing
 * is_open_update gives 1, a missing is_must_update 0.
 */
data class DevConfigData(
    @SerializedName("box_elan") val boxElan: List<JsonElement> = emptyList(),
    @SerializedName("app_version_name") val appVersionName: String = "",
    @SerializedName("app_v") val appV: String = "",
    @SerializedName("app_url") val appUrl: String = "",
    @SerializedName("android_download_url") val androidDownloadUrl: String = "",
    @SerializedName("is_open_update") val isOpenUpdate: Int = 1,
    @SerializedName("is_must_update") val isMustUpdate: Int = 0,
    @SerializedName("app_des") val appDes: String = "",
    @SerializedName("app_des2") val appDesZh: String = "",
    @SerializedName("ip") val ip: String = "",
)
