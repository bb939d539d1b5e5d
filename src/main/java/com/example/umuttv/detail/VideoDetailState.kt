package com.example.umuttv.detail

/**
 * These defaults are the initial state: loading, no error, no detail yet.
 */
data class VideoDetailState(
    val loading: Boolean = true,
    val error: String = "",
    val detail: VideoDetailUi? = null
)
