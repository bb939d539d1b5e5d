package com.example.umuttv.data.model

/**
 * A special topic and the videos under its "list" key; ApiGson builds it.
 */
data class HomeSahipaItem(
    val id: Long = 0L,
    val title: String = "",
    val titleZh: String = "",
    val img: String = "",
    val imgZh: String = "",
    val videos: List<HomeVideoItem> = emptyList(),
)
