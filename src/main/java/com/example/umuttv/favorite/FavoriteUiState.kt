/*
 * Screen state for the favorites list, starting in the loading state.
 */
package com.example.umuttv.favorite

import com.example.umuttv.home.UmutCardItem

data class FavoriteUiState(
    val isLoading: Boolean = true,
    val error: String = "",
    val items: List<UmutCardItem> = emptyList()
)
