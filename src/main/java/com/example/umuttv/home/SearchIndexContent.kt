/*
 * Holds five lists of cards for the search screen. Each list is empty by default, so callers can
 * pass only the ones they have.
 */
package com.example.umuttv.home

data class SearchIndexContent(
    val hot: List<UmutCardItem> = emptyList(),
    val week: List<UmutCardItem> = emptyList(),
    val tv: List<UmutCardItem> = emptyList(),
    val cartoon: List<UmutCardItem> = emptyList(),
    val program: List<UmutCardItem> = emptyList()
)
