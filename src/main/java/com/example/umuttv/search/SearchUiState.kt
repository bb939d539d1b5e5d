package com.example.umuttv.search

import com.example.umuttv.home.UmutCardItem

/**
 * isDefaultLoading starts true and isLoading false; errorMessage defaults to an empty string, not
 * null.
 */
data class SearchUiState(
    val isLoading: Boolean = false,
    val isDefaultLoading: Boolean = true,
    val query: String = "",
    val activeMode: SearchMode = SearchMode.SUGGEST,
    val errorMessage: String = "",
    val items: List<UmutCardItem> = emptyList(),
    val defaultContent: SearchDefaultContent = SearchDefaultContent()
)
