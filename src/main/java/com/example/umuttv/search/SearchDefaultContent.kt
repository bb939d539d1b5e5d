/*
 * Groups the five card lists that SearchRepository.loadDefault fills; each defaults to empty, so
 * SearchDefaultContent() means no data.
 */
package com.example.umuttv.search

import com.example.umuttv.home.UmutCardItem

data class SearchDefaultContent(
    val hot: List<UmutCardItem> = emptyList(),
    val week: List<UmutCardItem> = emptyList(),
    val tv: List<UmutCardItem> = emptyList(),
    val cartoon: List<UmutCardItem> = emptyList(),
    val program: List<UmutCardItem> = emptyList()
)
