/*
 * Display-ready video detail; all defaults together give an empty, unplayable, unfavorited video
 * with no episodes.
 */
package com.example.umuttv.detail

data class VideoDetailUi(
    val videoId: Long = 0L,
    val title: String = "",
    val subtitle: String = "",
    val intro: String = "",
    val cover: String = "",
    val score: String = "",
    val vip: Int = 0,
    val price: String = "",
    val serverFavorite: Boolean = false,
    val collectCount: Int = 0,
    val playable: Boolean = false,
    val episodes: List<EpisodeItem> = emptyList()
)
