/*
 * Holds the home screen's state as one immutable value: a loading flag, an error text, the
 * selected HomeTab, one card list per shelf, and the search index with a flag marking whether it
 * has been loaded.
 */
package com.example.umuttv.home

/**
 * Every field has a default, so HomeUiState() starts loading on the HOME tab with every shelf
 * empty and searchIndexLoaded false. As a data class, copy() can change single fields and keep the
 * rest.
 */
data class HomeUiState(
    val loading: Boolean = true,
    val error: String = "",
    val tab: HomeTab = HomeTab.HOME,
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
    val sahipaVideos: List<UmutCardItem> = emptyList(),
    val searchIndex: SearchIndexContent = SearchIndexContent(),
    val searchIndexLoaded: Boolean = false
)
