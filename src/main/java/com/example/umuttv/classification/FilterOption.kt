/*
 * A single selectable filter value; apiValue defaults to label when not given.
 */
package com.example.umuttv.classification

data class FilterOption(
    val id: Int,
    val label: String,
    val apiValue: String = label
)
