/*
 * Holds the list shown for an album, a favorites list, an actor or a music parent, and exposes it
 * as a StateFlow of AlbumUiState. initialize records the id, title and media type. When any of
 * them changed, it shows cached medias and starts refreshData, which resets the paging fields and
 * runs the type-specific loader on the shared thread pool. Paged types go through loadPagedMedias,
 * which fetches pageSize items per call, appends them, and uses loadGeneration and nextStartIndex
 * to drop late results. The UI calls loadNextPageIfNeeded while scrolling to pull further pages.
 * Sorting rewrites the current Success list, and the scroll position is kept here alongside the
 * data.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.function.Consumer
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.common.type.SortType
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * File-level logger shared by every AlbumViewModel instance.
 */
private val log by logger()

class AlbumViewModel(
    application: Application,
) : AndroidViewModel(application) {
    // Both dependencies are fetched through Bean.XGET when the ViewModel is built; the thread pool
    // runs the loaders started by refreshData.
    private val appStore: IAppStore = Bean.XGET(IAppStore::class.java)
    private val threadPool: ThreadPoolExecutor = Bean.XGET(ThreadPoolExecutor::class.java)

    // Lazy loading state
    private val pageSize = 30
    // A next page is requested once the last visible row is within this many items of the list
    // end; with 30 items (lastIndex 29) that happens from visible index 17 onward.
    private val loadThreshold = 12
    // Offset of the next page to request; it grows by the size of each accepted page, so two full
    // pages move it from 0 to 30 to 60.
    private var nextStartIndex = 0
    // Set while a page request is outstanding, so scrolling cannot start a second request for the
    // same offset.
    private var isLoadingPage = false
    // Bumped on each refreshData; a page callback that captured an older value is ignored.
    private var loadGeneration = 0
    private val _uiState = MutableStateFlow<AlbumUiState>(AlbumUiState.Loading)
    val uiState: StateFlow<AlbumUiState> = _uiState.asStateFlow()

    // Scroll position state
    private val scrollIndexState = mutableIntStateOf(0)
    private val scrollOffsetState = mutableIntStateOf(0)
    // Scroll index and offset are backed by Compose int state, so composables reading them are
    // notified of changes, and they persist as long as the ViewModel does.
    var scrollIndex: Int
        get() = scrollIndexState.intValue
        set(value) {
            scrollIndexState.intValue = value
        }
    var scrollOffset: Int
        get() = scrollOffsetState.intValue
        set(value) {
            scrollOffsetState.intValue = value
        }

    // Internal state
    private var albumId = ""
    private var albumTitle = ""
    private var mediaType = MediaType.None

    // Data loading state
    private var isStale = true // Whether data needs refresh
    // Becomes false once a page comes back empty, after which loadPagedMedias returns without
    // requesting more until refreshData sets it again.
    private var hasMore = true

    fun saveScrollPosition(index: Int, offset: Int) {
        scrollIndex = index
        scrollOffset = offset
    }

    // Repeated calls with the same id, title and type do nothing, so the shown data and scroll
    // position are kept; any change reloads.
    fun initialize(id: String, title: String, type: MediaType) {
        // Check if parameters changed to determine if refresh is needed
        val shouldRefresh = albumId != id || albumTitle != title || mediaType != type

        albumId = id
        albumTitle = title
        mediaType = type

        if (shouldRefresh) {
            isStale = true
            // Cached medias, if any, are shown while refreshData fetches the current list.
            loadCachedData()
            refreshData()
        }
    }

    private fun loadCachedData() {
        viewModelScope.launch {
            try {
                // Try to load from cache first
                val cachedMedias = when (mediaType) {
                    MediaType.None -> appStore.dataSource?.albumMedias?.get(albumId)
                    MediaType.Actor -> appStore.dataSource?.albumMedias?.get("Actor-$albumId")
                    else -> null
                }

                // A cache miss leaves the current state untouched.
                if (cachedMedias != null) {
                    _uiState.value = AlbumUiState.Success(
                        medias = cachedMedias,
                        sortType = SortType.Name,
                        isRefreshing = false,
                    )
                }
            } catch (e: Exception) {
                log.error("Error loading cached data", e)
            }
        }
    }

    fun refreshData(useCache: Boolean = true) {
        viewModelScope.launch {
            val currentState = _uiState.value
            // The paging state is reset before the initial load. isLoadingPage stays set until the
            // initial load ends, and a false hasMore would make loadPagedMedias return without loading anything.
            nextStartIndex = 0
            hasMore = true
            isLoadingPage = true
            // Incrementing the generation makes any page callback still pending from an earlier
            // request discard its result.
            loadGeneration++

            if (currentState is AlbumUiState.Success) {
                _uiState.value = currentState.copy(isRefreshing = true, isLoadingMore = false, hasMore = true)
            } else {
                _uiState.value = AlbumUiState.Loading
            }

            // The loaders run on the thread pool, and their callbacks write _uiState directly
            // rather than through viewModelScope.
            threadPool.submit {
                try {
                    when (mediaType) {
                        MediaType.None -> {
                            loadAlbumMedias(useCache)
                        }

                        // Favorite types load their full list in one call and are not paged by
                        // loadNextPage.
                        MediaType.Episode, MediaType.Movie, MediaType.Series -> {
                            loadFavoriteMedias()
                        }

                        MediaType.Actor -> {
                            loadActorMedias()
                        }

                        MediaType.MusicAlbum -> {
                            loadMusicAlbums()
                        }

                        else -> {
                            _uiState.value = AlbumUiState.Error("Unsupported media type: $mediaType")
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions thrown inside the loader call become an Error state carrying the
                    // exception message.
                    log.error("Error refreshing data", e)
                    _uiState.value = AlbumUiState.Error(e.message ?: "Unknown error occurred")
                }
            }
        }
    }

    private fun loadAlbumMedias(useCache: Boolean) {
        loadPagedMedias(initial = true) { startIndex, callback ->
            appStore.getAlbumMedias(albumId, startIndex, callback)
        }
    }

    // Calls loadNextPage when the last visible index is within loadThreshold of the end; the
    // guards in loadPagedMedias then decide whether a request is actually made.
    fun loadNextPageIfNeeded(lastVisibleIndex: Int) {
        val currentState = _uiState.value
        if (currentState is AlbumUiState.Success && currentState.medias.isNotEmpty()) {
            if (lastVisibleIndex >= currentState.medias.lastIndex - loadThreshold) {
                loadNextPage()
            }
        }
    }

    // Only album, actor and music-album lists have further pages; other types ignore the call.
    fun loadNextPage() {
        when (mediaType) {
            MediaType.None -> {
                loadPagedMedias(initial = false) { startIndex, callback ->
                    appStore.getAlbumMedias(albumId, startIndex, callback)
                }
            }

            MediaType.Actor -> {
                loadPagedMedias(initial = false) { startIndex, callback ->
                    appStore.getItems(actorQuery(startIndex), callback)
                }
            }

            MediaType.MusicAlbum -> {
                loadPagedMedias(initial = false) { startIndex, callback ->
                    appStore.getItems(musicAlbumQuery(startIndex), callback)
                }
            }

            else -> Unit
        }
    }

    // loader receives the start offset and a callback, and a null result counts as failure.
    // Initial calls skip the in-progress guard because refreshData sets isLoadingPage itself
    // before dispatching them.
    private fun loadPagedMedias(initial: Boolean, loader: (Int, Consumer<List<MediaModel>?>) -> Unit) {
        if ((isLoadingPage && !initial) || !hasMore) return
        isLoadingPage = true
        val generation = loadGeneration
        val startIndex = if (initial) {
            nextStartIndex = 0
            hasMore = true
            0
        } else {
            nextStartIndex
        }
        val currentState = _uiState.value
        // Follow-up pages keep the current list and only switch on the loading-more indicator.
        if (!initial && currentState is AlbumUiState.Success) {
            _uiState.value = currentState.copy(isLoadingMore = true)
        }

        loader(startIndex) { medias ->
            // A result for an outdated page request is dropped
            if (generation != loadGeneration) return@loader
            // A response for an offset other than the expected one is dropped, but it releases the
            // loading flag so a new request can start.
            if (startIndex != nextStartIndex) {
                isLoadingPage = false
                return@loader
            }
            if (medias != null) {
                // Items without a layout default to Poster; any explicit layout is kept.
                medias.forEach { media ->
                    media.layoutType = if (media.layoutType == MediaLayoutType.None) {
                        MediaLayoutType.Poster
                    } else {
                        media.layoutType
                    }
                }
                // An initial load replaces the list. A later page is appended to the current Success
                // list, and a chosen sort is applied again to the merged list.
                val existingMedias = if (initial) {
                    emptyList()
                } else {
                    (_uiState.value as? AlbumUiState.Success)?.medias ?: emptyList()
                }
                val sortType = if (initial) SortType.Name else (_uiState.value as? AlbumUiState.Success)?.sortType ?: SortType.Name
                val mergedMedias = existingMedias + medias
                nextStartIndex += medias.size
                // Only an empty page ends paging; a short page of 12 items still allows one more
                // request at offset 12, and if that returns nothing, hasMore turns false.
                hasMore = medias.isNotEmpty()
                _uiState.value = AlbumUiState.Success(
                    medias = mergedMedias,
                    sortType = sortType,
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasMore = hasMore
                )
                // The merged list arrives in loader order, so a non-Name sort chosen earlier is
                // applied again here.
                if (sortType != SortType.Name) sortMedias(sortType)
                isStale = false
            } else {
                // On failure, the items already shown are carried into the Error state.
                _uiState.value = AlbumUiState.Error(
                    "Failed to load album medias",
                    (_uiState.value as? AlbumUiState.Success)?.medias ?: emptyList()
                )
            }
            isLoadingPage = false
        }
    }

    // Episodes use the Backdrop layout and every other favorite type uses Poster, overwriting any
    // layout the item had; the result replaces the whole list.
    private fun loadFavoriteMedias() {
        appStore.getAllFavoriteMedias(mediaType) { medias ->
            if (medias != null) {
                medias.forEach { media ->
                    media.layoutType = when (mediaType) {
                        MediaType.Episode -> MediaLayoutType.Backdrop
                        else -> MediaLayoutType.Poster
                    }
                }
                _uiState.value = AlbumUiState.Success(
                    medias = medias,
                    sortType = SortType.Name,
                    isRefreshing = false,
                )
            } else {
                _uiState.value = AlbumUiState.Error("Failed to load favorite medias")
            }
        }
    }

    private fun loadActorMedias() {
        loadPagedMedias(initial = true) { startIndex, callback ->
            appStore.getItems(actorQuery(startIndex), callback)
        }
    }

    private fun loadMusicAlbums() {
        loadPagedMedias(initial = true) { startIndex, callback ->
            appStore.getItems(musicAlbumQuery(startIndex), callback)
        }
    }

    // Query for movies and series linked to the person id, one page of pageSize items starting at
    // startIndex, with Recursive set to true.
    private fun actorQuery(startIndex: Int): Map<String, String> = mapOf(
        "PersonIds" to albumId,
        "IncludeItemTypes" to "Movie,Series",
        "Limit" to pageSize.toString(),
        "StartIndex" to startIndex.toString(),
        "Recursive" to "true"
    )

    // Query for music albums under the parent id, one page of pageSize items starting at
    // startIndex.
    private fun musicAlbumQuery(startIndex: Int): Map<String, String> = mapOf(
        "ParentId" to albumId,
        "IncludeItemTypes" to "MusicAlbum",
        "Limit" to pageSize.toString(),
        "StartIndex" to startIndex.toString()
    )

    // Sorts a copy of the current list and stores it together with the chosen sort; outside a
    // Success state it does nothing. The sorts are stable, so items with equal keys keep their
    // relative order.
    fun sortMedias(sortType: SortType) {
        val currentState = _uiState.value
        if (currentState !is AlbumUiState.Success) return

        val sortedMedias = currentState.medias.toMutableList()

        when (sortType) {
            SortType.Name -> {
                sortedMedias.sortBy { it.name }
            }

            SortType.NameReverse -> {
                sortedMedias.sortByDescending { it.name }
            }

            SortType.DateAdded -> {
                sortedMedias.sortBy { it.dateCreated }
            }

            SortType.DateAddedReverse -> {
                sortedMedias.sortByDescending { it.dateCreated }
            }

            SortType.DateReleased -> {
                sortedMedias.sortBy { it.productionYear }
            }

            SortType.DateReleasedReverse -> {
                sortedMedias.sortByDescending { it.productionYear }
            }
        }

        _uiState.value = currentState.copy(
            medias = sortedMedias,
            sortType = sortType
        )
    }

    // Only an Error state is replaced, and it becomes Empty; other states are left alone.
    fun clearError() {
        if (_uiState.value is AlbumUiState.Error) {
            _uiState.value = AlbumUiState.Empty
        }
    }

    companion object {
        /**
         * Builds the ViewModel through the lifecycle viewModelFactory DSL with the given
         * Application.
         */
        fun factory(application: Application): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                AlbumViewModel(application)
            }
        }
    }
}
