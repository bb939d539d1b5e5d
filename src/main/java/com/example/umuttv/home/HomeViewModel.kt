/*
 * Holds the home screen state as a StateFlow and fills it from the repository. A load first shows
 * the cached or built-in content for the tab. It then replaces that with the network answer, and
 * empty sections fall back to earlier ones while the tab is unchanged. A counter ties each network
 * answer to its load, so only the newest one is applied. The search index loads on its own path
 * and is not requested again after a finished attempt.
 */
package com.example.umuttv.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: HomeRepository = HomeRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()
    /** Counts the loads; a network answer applies only while its load is still the latest. */
    private var latestLoad = 0

    fun load(tab: HomeTab = HomeTab.HOME) {
        // The number is taken before launching. If load(HOME) gets 1 and a tab switch calls load
        // again and gets 2, the first network answer sees 1 != 2 and is dropped.
        val load = ++latestLoad
        viewModelScope.launch {
            // The cached copy is tried first, then the built-in one. Either one shows at once with
            // loading false, so the network call below only refreshes it.
            val cached = repository.cachedHome(tab.apiValue) ?: repository.builtInHome(tab.apiValue)
            if (cached != null) {
                _uiState.value = cached.toState(tab, loading = false, previous = _uiState.value)
            } else {
                // With nothing to show, loading is switched on and any old error is cleared, while
                // the sections already present stay.
                _uiState.value = _uiState.value.copy(loading = true, error = "")
            }
            runCatching {
                repository.loadHome(tab.apiValue)
            }.also { if (load != latestLoad) return@launch }.onSuccess { home ->
                _uiState.value = home.toState(tab, loading = false, previous = _uiState.value)
            }.onFailure {
                // A failure keeps the sections already shown and only sets the error. A fixed text
                // is used when the exception has no message.
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    error = it.message ?: "load failed"
                )
            }
        }
    }

    // Empty sections fall back to the previous data only while the tab stays the same.
    private fun HomeContent.toState(tab: HomeTab, loading: Boolean, previous: HomeUiState): HomeUiState {
        // After the cached copy has set this tab, a fresh load with empty sections falls back to
        // the cached ones. Switching tabs clears them instead.
        val keepOldTab = previous.tab == tab
        // The state is built from previous, so fields not named here carry over. Example: on the
        // same tab, a fresh answer with an empty hot list keeps the 10 hot items the cached copy
        // set. After a switch from another tab, hot stays empty.
        return previous.copy(
            loading = loading,
            error = "",
            tab = tab,
            top = top.ifEmpty { if (keepOldTab) previous.top else emptyList() },
            hot = hot.ifEmpty { if (keepOldTab) previous.hot else emptyList() },
            newTv = newTv.ifEmpty { if (keepOldTab) previous.newTv else emptyList() },
            update = update.ifEmpty { if (keepOldTab) previous.update else emptyList() },
            future = future.ifEmpty { if (keepOldTab) previous.future else emptyList() },
            romance = romance.ifEmpty { if (keepOldTab) previous.romance else emptyList() },
            action = action.ifEmpty { if (keepOldTab) previous.action else emptyList() },
            science = science.ifEmpty { if (keepOldTab) previous.science else emptyList() },
            horror = horror.ifEmpty { if (keepOldTab) previous.horror else emptyList() },
            chineseCinema = chineseCinema.ifEmpty { if (keepOldTab) previous.chineseCinema else emptyList() },
            indianMovies = indianMovies.ifEmpty { if (keepOldTab) previous.indianMovies else emptyList() },
            koreanMovie = koreanMovie.ifEmpty { if (keepOldTab) previous.koreanMovie else emptyList() },
            americanMovies = americanMovies.ifEmpty { if (keepOldTab) previous.americanMovies else emptyList() },
            anime = anime.ifEmpty { if (keepOldTab) previous.anime else emptyList() },
            chineseAnimation = chineseAnimation.ifEmpty { if (keepOldTab) previous.chineseAnimation else emptyList() },
            movie4k = movie4k.ifEmpty { if (keepOldTab) previous.movie4k else emptyList() },
            starVideos = starVideos.ifEmpty { if (keepOldTab) previous.starVideos else emptyList() },
            sahipaVideos = sahipaVideos.ifEmpty { if (keepOldTab) previous.sahipaVideos else emptyList() },
            searchIndexLoaded = previous.searchIndexLoaded
        )
    }

    fun loadSearchIndex() {
        // A failed attempt also sets this flag, so once any attempt finishes, later calls return
        // here without retrying.
        if (_uiState.value.searchIndexLoaded) return
        viewModelScope.launch {
            runCatching {
                repository.loadSearchIndex()
            }.onSuccess { index ->
                _uiState.value = _uiState.value.copy(
                    searchIndex = index,
                    searchIndexLoaded = true
                )
            }.onFailure {
                _uiState.value = _uiState.value.copy(searchIndexLoaded = true)
            }
        }
    }
}
