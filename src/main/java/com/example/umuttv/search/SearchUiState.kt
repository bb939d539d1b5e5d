package com.example.umuttv.search

import com.example.umuttv.home.UmutCardItem

/**
 * loadingDefault starts true and loading false; error defaults to an empty string, not null.
 */
data class SearchUiState(
    val loading: Boolean = false,
    val loadingDefault: Boolean = true,
    val keyword: String = "",
    val mode: SearchMode = SearchMode.SUGGEST,
    val error: String = "",
    val results: List<UmutCardItem> = emptyList(),
    val defaultContent: SearchDefaultContent = SearchDefaultContent()
)
