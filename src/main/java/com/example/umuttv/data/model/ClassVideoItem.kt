/*
 * Holds one video entry that Gson fills by mapping JSON keys such as cname_wi or is4k onto Kotlin
 * properties.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep these values; only all and now
 * are nullable.
 */
data class ClassVideoItem(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("vip") val vip: Int = 0,
    @SerializedName("cname") val cname: String = "",
    @SerializedName("cname_wi") val cnameWi: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("name_wi") val nameWi: String = "",
    @SerializedName("cover") val cover: String = "",
    @SerializedName("cover_wi") val coverWi: String = "",
    @SerializedName("point") val point: String = "",
    @SerializedName("all") val all: Int? = 0,
    @SerializedName("now") val now: Int? = 0,
    @SerializedName("pid") val pid: Int = 0,
    @SerializedName("is4k") val is4k: Int = 0,
)
