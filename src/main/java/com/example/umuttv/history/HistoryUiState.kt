/*
 * Screen state for the history list, starting out as loading.
 */
package com.example.umuttv.history

import com.example.umuttv.home.UmutCardItem

data class HistoryUiState(
    val loading: Boolean = true,
    val error: String = "",
    val items: List<UmutCardItem> = emptyList(),
)
