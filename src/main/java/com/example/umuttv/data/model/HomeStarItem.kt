package com.example.umuttv.data.model

/**
 * A star and the videos under its "video" key; ApiGson builds it.
 */
data class HomeStarItem(
    val id: Long = 0L,
    val name: String = "",
    val nameWi: String = "",
    val img: String = "",
    val videos: List<HomeVideoItem> = emptyList(),
)
