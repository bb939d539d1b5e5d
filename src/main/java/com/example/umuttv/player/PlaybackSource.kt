/*
 * Holds a resolved stream URL with its son ID, quality and label.
 */
package com.example.umuttv.player

internal data class PlaybackSource(
    val url: String,
    val sonId: Long,
    val quality: QualityOption?,
    val label: String
)
