/*
 * Loads one video's details through the repository and publishes each stage as a fresh state
 * snapshot on a read-only flow. Nothing loads at construction, so callers must call load(), and
 * the view model's scope cancels the work when it is cleared.
 */
package com.example.umuttv.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.umuttv.common.UiText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VideoDetailViewModel(
    private val videoId: Long,
    private val repository: VideoDetailRepository = VideoDetailRepository()
) : ViewModel() {
    private val _state = MutableStateFlow(VideoDetailState())
    val state: StateFlow<VideoDetailState> = _state.asStateFlow()

    /**
     * Each call launches its own coroutine and earlier ones are not cancelled, so with overlapping
     * calls the last one to finish sets the final state.
     */
    fun load() {
        viewModelScope.launch {
            // The whole state is replaced, so any earlier video or error is cleared while loading.
            _state.value = VideoDetailState(isLoading = true)
            runCatching { repository.load(videoId) }
                .onSuccess { _state.value = VideoDetailState(isLoading = false, video = it) }
                .onFailure {
                    _state.value = VideoDetailState(
                        isLoading = false,
                        error = it.message ?: UiText.t("详情加载失败", "تەپسىلاتنى يۈكلەش مەغلۇپ بولدى")
                    )
                }
        }
    }
}
