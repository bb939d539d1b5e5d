/*
 * Immutable card data where only id, title, subtitle and imageUrl must be given.
 */
package com.example.umuttv.home

/**
 * Default values can read earlier parameters: posterUrl copies imageUrl and parentVideoId copies
 * id whenever they are not passed.
 */
data class UmutCardItem(
    val id: Long,
    val title: String,
    val subtitle: String,
    val imageUrl: String,
    val posterUrl: String = imageUrl,
    val logoUrl: String = "",
    val intro: String = "",
    val year: String = "",
    val area: String = "",
    val ratingLabel: String = "",
    val ratingColor: String = "",
    val score: String = "",
    val dataType: String = "",
    val parentVideoId: Long = id,
    val sonId: Long = 0,
    val vip: Int = 0,
    val price: String = "",
    val is4k: Boolean = false
)
