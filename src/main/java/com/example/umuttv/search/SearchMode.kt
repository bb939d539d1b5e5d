/*
 * Two-value mode held in SearchUiState.activeMode, which starts at SUGGEST.
 */
package com.example.umuttv.search

enum class SearchMode {
    SUGGEST,
    RESULTS
}
