/*
 * Pairs a display label with its dif value for quality selection.
 */
package com.example.umuttv.player

data class QualityOption(
    val label: String,
    val dif: Int
)
