/*
 * Detail screen state, starting as loading with no error or video.
 */
package com.example.umuttv.detail

data class VideoDetailState(
    val isLoading: Boolean = true,
    val error: String = "",
    val video: VideoDetailUi? = null
)
