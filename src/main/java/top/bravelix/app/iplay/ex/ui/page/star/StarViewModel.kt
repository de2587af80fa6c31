/*
 * Loads the user's favorite movies, series and episodes from the app store and exposes them as a
 * StateFlow of per-type groups, plus a second StateFlow holding a pending navigation event.
 * fetchStarData submits one pool task per media type. Each task's callback merges its group into a
 * shared thread-safe list and publishes a sorted snapshot. A separate waiter task clears the
 * loading flag once a latch shows all three types have reported. The site check runs before any
 * load, and a navigation event stays set until the UI calls clearNavigationEvent.
 */
package top.bravelix.app.iplay.ex.ui.page.star

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.initializer

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * ViewModel for Star page that handles data operations and state management
 */
class StarViewModel(application: Application) : AndroidViewModel(application) {
    
    /**
     * Resolved from Bean once at construction; the thread pool runs the per-type loads and the
     * latch waiter.
     */
    private val appStore: IAppStore = Bean.XGET(IAppStore::class.java)
    private val threadPool: ThreadPoolExecutor = Bean.XGET(ThreadPoolExecutor::class.java)
    
    private val _starUiState = MutableStateFlow(StarUiState())
    val starUiState: StateFlow<StarUiState> = _starUiState.asStateFlow()
    
    /**
     * Holds the latest unconsumed navigation event or null; a collector that subscribes later
     * still receives the value currently held.
     */
    private val _navigationEvents = MutableStateFlow<StarNavigationEvent?>(null)
    val navigationEvents: StateFlow<StarNavigationEvent?> = _navigationEvents.asStateFlow()
    
    /**
     * Starts a load as soon as the view model is created, with force defaulting to true.
     */
    init {
        fetchStarData()
    }
    
    /**
     * force=false skips the load when collections are already present; every caller in this class
     * passes or defaults to true, so each call reloads.
     */
    fun fetchStarData(force: Boolean = true) {
        viewModelScope.launch {
            // Check if there's a valid site
            if (!appStore.hasValidSite()) {
                // Without a valid site the loading flag is cleared, and any previously loaded
                // collections are left in place.
                _starUiState.value = _starUiState.value.copy(
                    isLoading = false,
                    hasValidSite = false
                )
                return@launch
            }
            
            // Check if data already exists and not forcing refresh
            if (!force && _starUiState.value.starCollections.isNotEmpty()) {
                return@launch
            }
            
            // isLoading stays true until the waiter task below sees the latch reach zero or is
            // interrupted.
            _starUiState.value = _starUiState.value.copy(
                isLoading = true,
                hasValidSite = true
            )
            
            // This try only covers submitting the tasks; failures inside the pool tasks are
            // handled in loadFavorites and in the waiter.
            try {
                // Fetch favorites in background thread
                val collections = CopyOnWriteArrayList<MediaStarModel>()
                val types = listOf(MediaType.Movie, MediaType.Series, MediaType.Episode)
                // The count equals the three types; each loadFavorites call counts down in its
                // callback or in its catch, so the waiter wakes after all three report.
                val latch = CountDownLatch(types.size)
                
                // Submit each favorite type to thread pool
                types.forEach { type ->
                    threadPool.submit {
                        // Tasks run concurrently, so callbacks may add groups in any order;
                        // sorting by type restores a fixed order.
                        loadFavorites(type, latch, collections)
                    }
                }
                
                // Wait for all requests to complete
                threadPool.submit {
                    // This waiter occupies a pool thread while blocked on the latch, then
                    // publishes the final sorted list and clears isLoading.
                    try {
                        latch.await()
                        // update retries a compare-and-set, so it does not overwrite a per-type
                        // snapshot published concurrently by a callback.
                        _starUiState.update { state ->
                            state.copy(
                                isLoading = false,
                                starCollections = collections.sortedBy { it.type }.filter { it.medias.isNotEmpty() }
                            )
                        }
                    } catch (e: InterruptedException) {
                        // Interruption ends loading and surfaces the exception message as the
                        // error; groups already published by callbacks remain.
                        log.error("Error waiting for star data", e)
                        _starUiState.value = _starUiState.value.copy(
                            isLoading = false,
                            error = e.message
                        )
                    }
                }
                
            } catch (e: Exception) {
                log.error("Error fetching star data", e)
                _starUiState.value = _starUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }
    
    /**
     * Requests one type's favorites and, in the callback, merges them into the shared list and
     * publishes a partial snapshot, so groups appear as each type arrives.
     */
    private fun loadFavorites(
        type: MediaType,
        latch: CountDownLatch,
        collections: CopyOnWriteArrayList<MediaStarModel>
    ) {
        try {
            appStore.getFavoriteMedias(type) { medias ->
                if (!medias.isNullOrEmpty()) {
                    // Movie, Series and Episode get their own string titles; any other type falls
                    // back to the unknown label, though fetchStarData requests only those three.
                    val typeName = when (type) {
                        MediaType.Movie -> getApplication<Application>().getString(top.bravelix.app.iplay.R.string.start_type_movie)
                        MediaType.Series -> getApplication<Application>().getString(top.bravelix.app.iplay.R.string.star_type_series)
                        MediaType.Episode -> getApplication<Application>().getString(top.bravelix.app.iplay.R.string.star_type_episode)
                        else -> getApplication<Application>().getString(top.bravelix.app.iplay.R.string.star_type_unknown)
                    }
                    
                    // Set layout type based on media type
                    medias.forEach {
                        // Mutates each returned media in place: episodes render as backdrops,
                        // movies and series as posters.
                        it.layoutType = if (type == MediaType.Episode) {
                            MediaLayoutType.Backdrop
                        } else {
                            MediaLayoutType.Poster
                        }
                    }
                    
                    // For example, three favorite episodes give a model with the episode title,
                    // MediaType.Episode and those three medias.
                    val starModel = MediaStarModel(typeName, type, medias)
                    
                    // Add or replace the collection for this type
                    val existingIndex = collections.indexOfFirst { it.type == type }
                    // Replacing by type keeps a single group per type even if a callback for that
                    // type is delivered more than once.
                    if (existingIndex >= 0) {
                        collections[existingIndex] = starModel
                    } else {
                        collections.add(starModel)
                    }
                    
                    // Sort by type and update UI state
                    _starUiState.update { state ->
                        val sortedCollections = collections.sortedBy { it.type }
                        // A type whose result was null or empty never gets a group in this fetch,
                        // so it is absent from the snapshot.
                        state.copy(
                            starCollections = sortedCollections.filter { it.medias.isNotEmpty() }
                        )
                    }
                }
                // Release one task
                latch.countDown()
            }
        } catch (e: Exception) {
            // A failure thrown by getFavoriteMedias still counts down, so the waiter does not stay
            // blocked on this type.
            log.error("Error fetching favorites for type $type", e)
            latch.countDown()
        }
    }
    
    /**
     * Refresh star data
     */
    fun refresh() {
        // Existing collections stay visible while the reload runs.
        fetchStarData(force = true)
    }
    
    /**
     * Handle site update
     */
    fun onSiteUpdate() {
        // This check runs synchronously on the caller's thread, so hasValidSite turns false at
        // once rather than after a coroutine starts.
        if (!appStore.hasValidSite()) {
            _starUiState.value = _starUiState.value.copy(
                isLoading = false,
                hasValidSite = false
            )
            return
        }
        
        fetchStarData(force = true)
    }
    
    /**
     * Navigate to media detail
     */
    fun navigateToMedia(mediaId: String, title: String) {
        _navigationEvents.value = StarNavigationEvent.NavigateToMedia(mediaId, title)
    }
    
    /**
     * Navigate to episode page
     */
    fun navigateToEpisode(seriesId: String, seasonId: String, title: String) {
        _navigationEvents.value = StarNavigationEvent.NavigateToEpisode(seriesId, seasonId, title)
    }
    
    /**
     * Navigate to music album page
     */
    fun navigateToAlbum(albumId: String, title: String, type: String) {
        _navigationEvents.value = StarNavigationEvent.NavigateToAlbum(albumId, title, type)
    }
    
    /**
     * Clear navigation event after it's consumed
     */
    fun clearNavigationEvent() {
        // StateFlow ignores a value equal to the current one, so without this reset the same
        // destination could not be emitted twice in a row.
        _navigationEvents.value = null
    }
    
    /**
     * Clear error state
     */
    fun clearError() {
        // Only the error is reset; collections and the loading flag are untouched.
        _starUiState.value = _starUiState.value.copy(error = null)
    }
    
    companion object {
        /**
         * Builds a factory whose single initializer constructs StarViewModel with the given
         * Application, which starts a fetch through init.
         */
        fun factory(application: Application): ViewModelProvider.Factory {
            return InitializerViewModelFactoryBuilder().apply {
                initializer {
                    StarViewModel(application)
                }
            }.build()
        }
    }
}
