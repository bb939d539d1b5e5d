/*
 * Holds one immutable snapshot of the classification screen: the loading flag, error text, loaded
 * filters, current selections (null when unselected), page number and loaded cards. It starts as
 * loading, on page 1.
 */
package com.example.umuttv.classification

import com.example.umuttv.home.UmutCardItem

data class ClassificationUiState(
    val loading: Boolean = true,
    val error: String = "",
    val filters: ClassificationFilters = ClassificationFilters(),
    val mainCategory: MainCategory = MainCategory.ALL,
    val category: FilterOption? = null,
    val area: FilterOption? = null,
    val year: FilterOption? = null,
    val age: FilterOption? = null,
    val quality: QualityFilter = QualityFilter.ALL,
    val page: Int = 1,
    val videos: List<UmutCardItem> = emptyList()
)
