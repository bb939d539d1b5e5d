/*
 * Tells UiFilter.Option which of the four option filters it belongs to.
 */
package com.example.umuttv.classification

enum class FilterKind {
    CATEGORY,
    AREA,
    YEAR,
    AGE
}
