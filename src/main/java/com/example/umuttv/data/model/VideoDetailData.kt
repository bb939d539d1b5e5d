package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * 视频详情数据
 */
data class VideoDetailData(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("pid") val pid: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("name_wi") val nameWi: String = "",
    @SerializedName("intro") val intro: String = "",
    @SerializedName("intro_wi") val introWi: String = "",
    @SerializedName("cover") val cover: String = "",
    @SerializedName("cover_wi") val coverWi: String = "",
    @SerializedName("cover_home") val coverHome: String = "",
    @SerializedName("cover_home_wi") val coverHomeWi: String = "",
    @SerializedName("link") val link: String = "",
    @SerializedName("link_wi") val linkWi: String = "",
    @SerializedName("link2") val link2: String = "",
    @SerializedName("link2_wi") val link2Wi: String = "",
    @SerializedName("link3") val link3: String = "",
    @SerializedName("link3_wi") val link3Wi: String = "",
    @SerializedName("mpurl") val mpurl: String = "",
    @SerializedName("preview") val preview: String = "",
    @SerializedName("preview_wi") val previewWi: String = "",
    @SerializedName("preview_mpurl") val previewMpurl: String = "",
    @SerializedName("pname") val pname: String = "",
    @SerializedName("pname_wi") val pnameWi: String = "",
    @SerializedName("look") val look: String = "",
    @SerializedName("vip") val vip: Int = 0,
    @SerializedName("price") val price: String = "",
    @SerializedName("all") val all: Int = 0,
    @SerializedName("now") val now: Int = 0,
    @SerializedName("upqisim") val upqisim: Int = 0,
    @SerializedName("cname") val cname: String = "",
    @SerializedName("cname_wi") val cnameWi: String = "",
    @SerializedName("uptime_tps") val uptimeTps: String = "",
    @SerializedName("uptime_tps_uy") val uptimeTpsUy: String = "",
    @SerializedName("point") val point: String = "",
    @SerializedName("is_collect") val isCollect: Int = 0,
    @SerializedName("video_collect_count") val videoCollectCount: Int = 0,
    @SerializedName("trailer") val trailer: Int? = 0,
    @SerializedName("play_info") val playInfo: VideoPlayInfo? = null,
    @SerializedName("default_son_id") val defaultSonId: Long = 0,
    @SerializedName("son") val son: List<VideoSonItem> = emptyList(),
    @SerializedName("oztil_klist") val oztilKlist: List<VideoSonItem> = emptyList(),
    @SerializedName("uy_klist") val uyKlist: List<VideoSonItem> = emptyList()
)
