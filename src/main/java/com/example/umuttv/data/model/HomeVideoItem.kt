/*
 * Holds one video record parsed from JSON by Gson, with each property bound to its JSON key
 * through @SerializedName; numeric fields are integers, and the rest are strings that default to
 * empty.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson calls;
 * keys missing from the JSON therefore keep these defaults. An explicit JSON null is still written
 * in by reflection, even into the non-null String fields. Only all and now are declared nullable,
 * so only they admit null in the Kotlin types.
 */
data class HomeVideoItem(
    @SerializedName("id")
    val id: Long = 0L,

    @SerializedName("pid")
    val pid: Int = 0,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("name_wi")
    val nameWi: String = "",

    @SerializedName("cname")
    val cname: String = "",

    @SerializedName("cname_wi")
    val cnameWi: String = "",

    @SerializedName("nname")
    val nname: String = "",

    @SerializedName("nname_wi")
    val nnameWi: String = "",

    @SerializedName("cover_home")
    val coverHome: String = "",

    @SerializedName("cover_home_wi")
    val coverHomeWi: String = "",

    @SerializedName("cover_text")
    val coverText: String = "",

    @SerializedName("cover_text_wi")
    val coverTextWi: String = "",

    @SerializedName("cover")
    val cover: String = "",

    @SerializedName("cover_wi")
    val coverWi: String = "",

    @SerializedName("img")
    val img: String = "",

    @SerializedName("thumb")
    val thumb: String = "",

    @SerializedName("pic")
    val pic: String = "",

    @SerializedName("point")
    val point: String = "",

    @SerializedName("intro")
    val intro: String = "",

    @SerializedName("intro_wi")
    val introWi: String = "",

    @SerializedName("yname")
    val yname: String = "",

    @SerializedName("yname_wi")
    val ynameWi: String = "",

    @SerializedName("tps_zh")
    val tpsZh: String = "",

    @SerializedName("tps_uy")
    val tpsUy: String = "",

    @SerializedName("tps_color")
    val tpsColor: String = "",

    @SerializedName("data_type")
    val dataType: String = "",

    @SerializedName("all")
    val all: Int? = 0,

    @SerializedName("now")
    val now: Int? = 0,

    @SerializedName("vip")
    val vip: Int = 0,

    @SerializedName("is4k")
    val is4k: Int = 0,
)
