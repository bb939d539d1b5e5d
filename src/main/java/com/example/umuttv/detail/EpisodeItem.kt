/*
 * One playable episode of a video, tagged with its parent video's id.
 */
package com.example.umuttv.detail

data class EpisodeItem(
    val videoId: Long,
    val sonId: Long,
    val name: String,
    val vip: Int,
    val price: String
)
