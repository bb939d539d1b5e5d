/*
 * Gson fills this immutable search-result record, binding each JSON key by SerializedName; because
 * every parameter has a default, a key missing from the payload keeps its zero or empty-string
 * value.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each _wi field is stored apart from its base field, and nothing here chooses between them.
 */
data class SearchVideoItem(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("name_wi") val nameWi: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("cntitle") val cnTitle: String = "",
    @SerializedName("kname") val kname: String = "",
    @SerializedName("kname_wi") val knameWi: String = "",
    @SerializedName("cover") val cover: String = "",
    @SerializedName("cover_wi") val coverWi: String = "",
    @SerializedName("cover_home") val coverHome: String = "",
    @SerializedName("cover_home_wi") val coverHomeWi: String = "",
    @SerializedName("point") val point: String = "",
    @SerializedName("vip") val vip: Int = 0,
    @SerializedName("is4k") val is4k: Int = 0,
    @SerializedName("type") val type: String = "",
    @SerializedName("data_type") val dataType: String = ""
)
