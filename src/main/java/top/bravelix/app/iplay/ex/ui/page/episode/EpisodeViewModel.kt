package top.bravelix.app.iplay.ex.ui.page.episode

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.HashMap
import java.util.concurrent.ThreadPoolExecutor
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.ui.page.media.MediaViewModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * ViewModel for the Episode Selection screen.
 * Manages UI state, loads episodes for a season, handles season info, navigation to player,
 * and user interactions like favorite toggle.
 */
class EpisodeViewModel(
    application: Application
) : AndroidViewModel(application) {

    // ===== DEPENDENCY INJECTION =====

    private val appStore = Bean.XGET(IAppStore::class.java)
    private val threadPool = Bean.XGET(ThreadPoolExecutor::class.java)

    // ===== STATE MANAGEMENT =====

    // UI State for the screen
    private val _uiState = MutableStateFlow(EpisodeUiState())
    val uiState: StateFlow<EpisodeUiState> = _uiState.asStateFlow()

    // Current season and series context
    private var currentSeriesId: String? = null
    private var currentSeasonId: String? = null
    private var currentTitle: String? = null

    // Navigation events for one-time actions
    private val _navigationEvents = MutableStateFlow<EpisodeNavigationEvent?>(null)
    val navigationEvents: StateFlow<EpisodeNavigationEvent?> = _navigationEvents.asStateFlow()

    /**
     * Initialize EpisodeViewModel with season context and load episodes.
     * This should be called from the UI layer with navigation parameters.
     */
    fun initialize(seriesId: String, seasonId: String, title: String) {
        currentSeriesId = seriesId
        currentSeasonId = seasonId
        currentTitle = title

        // Cached season info and episodes are published before the network fetch, so the screen
        // fills at once and the fetch then replaces them.
        viewModelScope.launch {
            // 首先尝试从缓存中获取季节信息
            val seasonInfo = appStore.dataSource
                ?.seriesSeasons
                ?.get(seriesId)
                ?.find { it.id == seasonId }

            // 如果找到季节信息，更新UI
            seasonInfo?.let { season ->
                _uiState.value = _uiState.value.copy(
                    seasonInfo = season,
                    isFavorite = season.userData?.isFavorite ?: false
                )
            }

            // 然后尝试从缓存中获取剧集列表
            val cachedEpisodes = appStore.dataSource
                ?.seasonEpisodes
                ?.get("$seriesId/$seasonId")

            // 如果缓存数据可用，优先显示缓存
            cachedEpisodes?.let { episodes ->
                _uiState.value = _uiState.value.copy(
                    episodes = episodes.toList(),
                    isEmpty = episodes.isEmpty()
                )
            }

            // 最后异步加载最新的剧集列表
            fetchEpisodes()
        }
    }

    /**
     * Refresh episodes for the current season.
     */
    fun refreshEpisodes() {
        // This does nothing before initialize or after onCleared. isRefreshing is cleared only by
        // the fetch outcome paths.
        val seriesId = currentSeriesId ?: return
        val seasonId = currentSeasonId ?: return

        _uiState.value = _uiState.value.copy(
            isRefreshing = true
        )
        fetchEpisodes()
    }

    /**
     * Navigate to player screen with episode information.
     * Falls back to a navigation event if starting playback fails.
     */
    fun navigateToPlayer(episodeId: String) {
        val params = HashMap<String, String?>()
        params["id"] = episodeId
        val activity = Bean.XGET(MainActivity::class.java)
        try {
            // A missing MainActivity makes `!!` throw, which the catch below turns into a
            // navigation event.
            MediaViewModel.play(params, activity!!)
        } catch (e: Exception) {
            log.error("Error navigating to player", e)
            // This is the fallback when direct playback cannot start. The UI handles navigation
            // from this event.
            _navigationEvents.value = EpisodeNavigationEvent.NavigateToPlayer(
                episodeId = episodeId
            )
        }
    }

    /**
     * Navigate back to the previous screen.
     */
    fun navigateBack() {
        // A StateFlow drops equal values, so a repeated NavigateBack is not re-emitted until
        // clearNavigationEvent resets it to null.
        _navigationEvents.value = EpisodeNavigationEvent.NavigateBack
    }

    /**
     * Clear navigation events after they've been handled.
     * Called by the UI layer after processing navigation.
     */
    fun clearNavigationEvent() {
        // Resetting to null lets the same event fire again later.
        _navigationEvents.value = null
    }

    /**
     * Toggle favorite status for the current season.
     * Uses optimistic updates with server confirmation.
     */
    fun toggleFavorite() {
        // This is a no-op until seasonInfo is known, which is only set from the cached season
        // lookup.
        val currentSeason = _uiState.value.seasonInfo ?: return
        // The new status is the inverse of the UI flag, not of the season's stored userData.
        val newFavoriteStatus = !_uiState.value.isFavorite

        // Optimistic update
        _uiState.value = _uiState.value.copy(
            isFavorite = newFavoriteStatus
        )

        threadPool.submit {
            try {
                appStore.markFavorite(currentSeason.id, newFavoriteStatus) { userData ->
                    if (userData != null) {
                        // The shared season object is updated in place and then republished in the
                        // state.
                        currentSeason.userData = userData.toUserDataModel()

                        // 解析服务器返回的收藏状态
                        val isFavorite = try {
                            // A missing isFavorite in the response keeps the requested status.
                            userData.toUserDataModel()?.isFavorite ?: newFavoriteStatus
                        } catch (e: Exception) {
                            log.warn("Error parsing user data", e)
                            newFavoriteStatus
                        }

                        // Update UI state with server response
                        _uiState.value = _uiState.value.copy(
                            seasonInfo = currentSeason,
                            isFavorite = isFavorite
                        )
                    } else {
                        // Revert optimistic update on failure
                        log.error("Failed to update favorite status")
                        // This restores the value from before the toggle. For example, false
                        // toggled to true and then failing returns to false.
                        _uiState.value = _uiState.value.copy(
                            isFavorite = !newFavoriteStatus
                        )
                    }
                }
            } catch (e: Exception) {
                log.error("Error toggling favorite", e)
                // Revert optimistic update on exception
                _uiState.value = _uiState.value.copy(
                    isFavorite = !newFavoriteStatus
                )
            }
        }
    }

    /**
     * Clear the current error message.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * Clear the error message and retry loading episodes.
     */
    fun retryLoadEpisodes() {
        _uiState.value = _uiState.value.copy(error = null)
        fetchEpisodes()
    }

    // ===== PRIVATE HELPER METHODS =====

    /**
     * Check if there are cached episodes available for graceful degradation.
     */
    private fun hasCachedEpisodes(): Boolean {
        // An empty cached list counts as no cache, so the loading state is shown and a failed
        // fetch sets isEmpty.
        val seasonId = currentSeasonId ?: return false
        return appStore.dataSource?.seasonEpisodes?.get("$currentSeriesId/$seasonId")?.let { episodes ->
            episodes.isNotEmpty()
        } ?: false
    }

    /**
     * Load and display cached episodes.
     */
    private fun loadCachedEpisodes() {
        val seasonId = currentSeasonId ?: return
        // This clears isLoading but leaves isRefreshing for the fetch result to reset.
        appStore.dataSource?.seasonEpisodes?.get("$currentSeriesId/$seasonId")?.let { cachedEpisodes ->
            _uiState.value = _uiState.value.copy(
                episodes = cachedEpisodes.toList(),
                isLoading = false,
                isEmpty = cachedEpisodes.isEmpty()
            )
        }
    }

    /**
     * Fetch episodes for the current season.
     */
    private fun fetchEpisodes() {
        // This is skipped without season context, so retry and refresh do nothing before
        // initialize.
        val seriesId = currentSeriesId ?: return
        val seasonId = currentSeasonId ?: return

        // 检查缓存数据
        val hasCachedData = hasCachedEpisodes()

        // hasCachedData is taken once, before the background fetch, so the later error handling
        // keeps or clears the list based on the cache as it was here.
        if (!hasCachedData) {
            // 如果没有缓存数据，显示加载状态
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                error = null
            )
        } else {
            // 如果有缓存数据，直接显示缓存
            loadCachedEpisodes()
        }

        threadPool.submit {
            try {
                // 加载 Season 下的剧集列表
                appStore.getEpisodes(seriesId, seasonId) { episodes ->
                if (episodes != null) {
                    // The layout type is set on every episode before publishing, so the list
                    // renders them as EpisodeDetail items.
                    episodes.forEach {it.layoutType = MediaLayoutType.EpisodeDetail}
                    _uiState.value = _uiState.value.copy(
                            episodes = episodes,
                        isLoading = false,
                        isRefreshing = false,
                        error = null,
                        isEmpty = episodes.isEmpty()
                    )
                } else {
                        // A null result is a failed load, not an empty season. An empty list takes
                        // the branch above with isEmpty = true.
                        handleNetworkError(hasCachedData)
                    }
                }
            } catch (e: Exception) {
                log.error(
                    "Error fetching episodes for series $seriesId, season $seasonId",
                    e
                )
                // Only exceptions thrown out of the getEpisodes call reach here. A null result
                // goes through the callback branch.
                handleErrorWithGracefulDegradation(e, hasCachedData)
            }
        }
    }

    /**
     * Handle network errors with graceful degradation.
     * Shows error message and retry option.
     */
    private fun handleNetworkError(hasCache: Boolean, errorMessage: String? = null) {
        val message = errorMessage ?: "Failed to load episodes"

        // On this path the UI gets a fixed text. The given message only goes to the log.
        if (hasCache) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                error = "Unable to refresh. Showing cached episodes."
            )
            log.info("Network error with cache available: $message")
        } else {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                error = message,
                isEmpty = true
            )
            log.warn("Network error with no cache: $message")
        }
    }

    /**
     * Handle errors with graceful degradation based on context.
     * Provides specific error messages for different error types.
     */
    private fun handleErrorWithGracefulDegradation(error: Throwable, hasCache: Boolean) {
        // The checks run in order on the raw message. A message holding both "timeout" and
        // "network" reads as a timeout. "404" and "500" are plain case-sensitive substring
        // matches.
        val errorMessage = when {
            error.message?.contains("timeout", ignoreCase = true) == true -> {
                "Request timed out. Please check your connection."
            }
            error.message?.contains("network", ignoreCase = true) == true -> {
                "Network connection error. Please check your internet."
            }
            error.message?.contains("404") == true -> {
                "Episodes not found for this season."
            }
            error.message?.contains("500") == true -> {
                "Server error. Please try again later."
            }
            else -> {
                // Unmatched messages are shown as they are. A null message falls back to the
                // generic text.
                error.message ?: "An unexpected error occurred."
            }
        }

        // With a cache, isEmpty is left alone so the cached list stays visible under the prefixed
        // error.
        if (hasCache) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                error = "Unable to update episodes. $errorMessage"
            )
        } else {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                error = errorMessage,
                isEmpty = true
            )
        }
    }

    // ===== LIFECYCLE =====

    override fun onCleared() {
        super.onCleared()
        // Clean up any resources if needed
        try {
            log.debug("ViewModel cleared, cleaning up resources")
            // Clear current context to prevent memory leaks
            currentSeriesId = null
            currentSeasonId = null
            currentTitle = null
        } catch (e: Exception) {
            log.error("Error during cleanup", e)
        }
    }

    // ===== FACTORY METHOD =====

    companion object {
        /**
         * Factory method to create EpisodeViewModel.
         */
        fun factory(application: Application): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    EpisodeViewModel(application)
                }
            }
        }
    }
}
