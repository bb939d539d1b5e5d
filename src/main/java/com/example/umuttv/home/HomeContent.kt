/*
 * Groups cards into one list per category, and each list defaults to empty, so an instance can be
 * built by naming only some categories.
 */
package com.example.umuttv.home

/**
 * As a data class, copy() can replace one category and keep the others, and equals compares all
 * eighteen lists.
 */
data class HomeContent(
    val top: List<UmutCardItem> = emptyList(),
    val hot: List<UmutCardItem> = emptyList(),
    val newTv: List<UmutCardItem> = emptyList(),
    val update: List<UmutCardItem> = emptyList(),
    val future: List<UmutCardItem> = emptyList(),
    val romance: List<UmutCardItem> = emptyList(),
    val action: List<UmutCardItem> = emptyList(),
    val science: List<UmutCardItem> = emptyList(),
    val horror: List<UmutCardItem> = emptyList(),
    val chineseCinema: List<UmutCardItem> = emptyList(),
    val indianMovies: List<UmutCardItem> = emptyList(),
    val koreanMovie: List<UmutCardItem> = emptyList(),
    val americanMovies: List<UmutCardItem> = emptyList(),
    val anime: List<UmutCardItem> = emptyList(),
    val chineseAnimation: List<UmutCardItem> = emptyList(),
    val movie4k: List<UmutCardItem> = emptyList(),
    val starVideos: List<UmutCardItem> = emptyList(),
    val sahipaVideos: List<UmutCardItem> = emptyList()
)
