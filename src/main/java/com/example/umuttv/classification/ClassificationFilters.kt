/*
 * Holds the four filter option lists for classification, each empty until loaded.
 */
package com.example.umuttv.classification

data class ClassificationFilters(
    val categories: List<FilterOption> = emptyList(),
    val areas: List<FilterOption> = emptyList(),
    val years: List<FilterOption> = emptyList(),
    val ages: List<FilterOption> = emptyList()
)
