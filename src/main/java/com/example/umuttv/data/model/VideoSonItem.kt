/*
 * Gson target for one item record, whose snake_case JSON keys map to camelCase Kotlin names
 * through @SerializedName.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for missing keys. An explicit JSON null is still written straight into non-null fields
 * such as link, bypassing Kotlin's null checks.
 */
data class VideoSonItem(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("pid") val pid: Long = 0L,
    @SerializedName("vip") val vip: Int = 0,
    @SerializedName("price") val price: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("show") val show: Int = 0,
    @SerializedName("link") val link: String = "",
    @SerializedName("link_wi") val linkWi: String = "",
    @SerializedName("link2") val link2: String = "",
    @SerializedName("link2_wi") val link2Wi: String = "",
    @SerializedName("link3") val link3: String = "",
    @SerializedName("link3_wi") val link3Wi: String = "",
    @SerializedName("link_4k") val link4k: String = "",
    @SerializedName("mpurl") val mpurl: String = "",
    @SerializedName("jifen") val jifen: Int = 0,
    @SerializedName("is4k") val is4k: Boolean = false,
    @SerializedName("name") val name: String = "",
    @SerializedName("name_wi") val nameWi: String = ""
)
