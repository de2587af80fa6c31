/*
 * Backs the home screen with two separate kinds of state: a newest-first list of recently played
 * local files, network streams and playlists rebuilt from the database, and library sections built
 * from the app store's in-memory data source. At construction it publishes whatever the data
 * source already holds. It also starts a coroutine that combines two database flows and rebuilds
 * the recent list on every change; reload replaces that coroutine. Remote content follows a
 * callback chain: getAlbums, then getResume, then getAlbumsLatestMedias, after which
 * loadFromLocalCache republishes the sections and appStore.save is called. loadHomeContent runs
 * that chain only on its first successful site check, while forceRefresh empties the cached
 * collections and always runs it.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.io.File
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.get
import org.koin.java.KoinJavaComponent.inject
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.database.repository.VideoMetadataCacheRepository
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.domain.recentlyplayed.repository.RecentlyPlayedRepository
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * Each public action launches on viewModelScope, so work still pending when the model is cleared
 * is cancelled with it. The UI reads everything through the read-only StateFlows below and never
 * writes state directly.
 */
class HomeViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Koin's inject returns a Lazy, so each repository is resolved on first access inside a
     * coroutine rather than when the model is constructed.
     */
    private val recentlyPlayedRepository: RecentlyPlayedRepository by inject(RecentlyPlayedRepository::class.java)
    private val playlistRepository: PlaylistRepository by inject(PlaylistRepository::class.java)
    private val metadataCache: VideoMetadataCacheRepository by inject(VideoMetadataCacheRepository::class.java)
    
    // IAppStore instance
    private val appStore: IAppStore = Bean.XGET(IAppStore::class.java)
    
    // StateFlow for recent items (mixed video files and playlists)
    private val _recentItems = MutableStateFlow<List<HomeSectionItem>>(emptyList())
    /**
     * Replaced as a whole by loadRecentVideosFromEntities, newest first, with playlists and videos
     * interleaved by timestamp. It becomes empty if building the list throws.
     */
    val recentItems: StateFlow<List<HomeSectionItem>> = _recentItems.asStateFlow()
    
    // StateFlow for recent video files only
    private val _recentVideos = MutableStateFlow<List<Video>>(emptyList())
    /**
     * Always derived from the same sorted list as recentItems, so the videos keep the same
     * relative order as in the mixed list.
     */
    val recentVideos: StateFlow<List<Video>> = _recentVideos.asStateFlow()
    
    // StateFlow for home content
    private val _homeUiState = MutableStateFlow(HomeUiState())
    val homeUiState: StateFlow<HomeUiState> = _homeUiState.asStateFlow()
    
    // Navigation events
    private val _navigationEvents = MutableStateFlow<HomeNavigationEvent?>(null)
    /**
     * A StateFlow replays its current value to every new collector, so the UI must call
     * clearNavigationEvent after handling an event. Otherwise the same navigation fires again on
     * recomposition or resubscription. Only one event is held, and a new request overwrites one
     * not yet cleared.
     */
    val navigationEvents: StateFlow<HomeNavigationEvent?> = _navigationEvents.asStateFlow()
    
    // Tracks the first load so remote data is fetched only once
    private var isFirstLoad = true
    
    // Loading state for recently played content
    private val _isLoading = MutableStateFlow(true)
    /**
     * Starts true so the recent section shows a loading state until the combined database flow
     * first delivers. It is reset in the finally block of loadRecentVideosFromEntities, whatever
     * the outcome.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    // Active collector of recently played items
    private var recentItemsJob: Job? = null
    
    /**
     * loadFromLocalCache launches its own coroutine, so it does not delay the collector started
     * next. The collector's Job is kept so reload can cancel it before starting a replacement.
     */
    init {
        // Load local cache first
        loadFromLocalCache()
        
        // Start collecting recent items in background
        recentItemsJob = viewModelScope.launch {
            // combine emits nothing until both flows have emitted once, then re-emits whenever
            // either changes. Any write to either source therefore rebuilds the whole recent list.
            // Each source is capped at 50 rows.
            val database: iPlayDatabase = get(iPlayDatabase::class.java)
            
            // Combine recently played videos and playlists into one flow
            combine(
                recentlyPlayedRepository.observeRecentlyPlayed(50),
                database.recentlyPlayedDao().observeRecentlyPlayedPlaylists(50)
            ) { videos, playlists ->
                videos to playlists
            }.collect { (allRecentEntities, recentPlaylists) ->
                loadRecentVideosFromEntities(allRecentEntities, recentPlaylists)
            }
        }
    }
    
    /**
     * Cancelling the old collector first ensures only one coroutine writes _recentItems at a time.
     * Without it, two collectors could finish out of order and overwrite newer results with older
     * ones.
     */
    fun reload() {
        // Set loading state to true
        _isLoading.value = true
        
        recentItemsJob?.cancel()
        recentItemsJob = viewModelScope.launch {
            val database: iPlayDatabase = get(iPlayDatabase::class.java)
            
            // Same pipeline as in init. The fresh subscription makes both flows deliver their
            // current rows again, which triggers a full rebuild.
            combine(
                recentlyPlayedRepository.observeRecentlyPlayed(50),
                database.recentlyPlayedDao().observeRecentlyPlayedPlaylists(50)
            ) { videos, playlists ->
                videos to playlists
            }.collect { (allRecentEntities, recentPlaylists) ->
                loadRecentVideosFromEntities(allRecentEntities, recentPlaylists)
            }
        }
    }
    
    /**
     * Load recent videos from entity data with playlist metadata
     */
    internal suspend fun loadRecentVideosFromEntities(
        allRecentEntities: List<RecentlyPlayedEntity>,
        recentPlaylists: List<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo>
    ) {
        // Any exception while building empties both lists instead of leaving a partial result. The
        // finally block clears the loading flag on success and on failure alike.
        try {
            
            
            val recentItems = mutableListOf<HomeSectionItem>()
            
            // Separate direct videos from playlist items
            val directVideos = allRecentEntities.filter { it.playlistId == null }
            
            // Group playlist items by playlist ID to get the most recent item for each playlist
            val playlistItemsByPlaylistId = allRecentEntities
                .filter { it.playlistId != null }
                .groupBy { it.playlistId!! }
                .mapValues { entry -> entry.value.maxByOrNull { it.timestamp } }
            
            // playlistItemsByPlaylistId maps each playlist id to its newest entity. For example,
            // entries for playlist 7 stamped 100 and 250 yield the path of the 250 entry. A
            // playlist is listed only if getPlaylistById finds it and it has an entry among the
            // loaded entities; otherwise the continue skips it.
            for (playlistInfo in recentPlaylists) {
                val playlist = playlistRepository.getPlaylistById(playlistInfo.playlistId)
                if (playlist != null) {
                    val filePath = playlistItemsByPlaylistId[playlistInfo.playlistId]?.filePath
                        ?: continue
                    
                    // One count query per listed playlist, so the cost grows with the number of
                    // recent playlists.
                    val itemCount = playlistRepository.getPlaylistItemCount(playlist.id)
                    // The playlist's sort key comes from the playlist info row, not from its
                    // newest entity, so the two timestamps can differ.
                    recentItems.add(HomeSectionItem.PlaylistItem(
                        playlist = playlist,
                        videoCount = itemCount,
                        mostRecentVideoPath = filePath,
                        timestamp = playlistInfo.timestamp
                    ))
                }
            }
            
            for ((uriValue, timestamp) in directVideos.map { it.filePath to it.timestamp }) {
                // Get the entity to access cached metadata
                val entity = allRecentEntities.find { it.filePath == uriValue }
                
                // Check if this is a network URI or a local file path
                val isNetworkUri = uriValue.startsWith("http://", ignoreCase = true) ||
                                   uriValue.startsWith("https://", ignoreCase = true) ||
                                   uriValue.startsWith("rtmp://", ignoreCase = true) ||
                                   uriValue.startsWith("rtsp://", ignoreCase = true)
                
                // The network branch always produces a Video. The local branch produces one only
                // while the file still exists on disk.
                val video = if (isNetworkUri) {
                    // This is a network URI - create video from URI with cached metadata
                    createNetworkVideoFromUri(uriValue, entity)
                } else {
                    val file = File(uriValue)
                    // A local file that has been deleted yields null and simply drops out of the
                    // list. Its database row is left untouched.
                    if (file.exists()) {
                        // Pass the cached parsed title from entity
                        val parsedTitle = entity?.videoTitle
                        // Local entries receive the title stored on the entity, or null when no
                        // entity matched.
                        createVideoFromFilePath(uriValue, file, parsedTitle)
                    } else {
                        null
                    }
                }
                
                // Entries for which no Video could be built, whether a missing file or a failed
                // extraction, are skipped silently.
                if (video != null) {
                    recentItems.add(HomeSectionItem.VideoItem(
                        video = video,
                        timestamp = timestamp
                    ))
                }
            }
            
            // Sort by last played timestamp
            val sortedItems = recentItems.sortedByDescending { 
                // The when has no else branch, so as an expression it compiles only because these
                // two subtypes cover HomeSectionItem. sortedByDescending is stable, so items with
                // equal timestamps keep their insertion order, with playlists ahead of videos.
                when (it) {
                    is HomeSectionItem.VideoItem -> it.timestamp
                    is HomeSectionItem.PlaylistItem -> it.timestamp
                }
            }
            
            // Both flows are published together from the same sorted list, so collectors never see
            // them built from different database snapshots.
            _recentItems.value = sortedItems
            _recentVideos.value = sortedItems.filterIsInstance<HomeSectionItem.VideoItem>().map { it.video }
        } catch (e: Exception) {
            Log.error("Error loading recent videos", e)
            _recentItems.value = emptyList()
            _recentVideos.value = emptyList()
        } finally {
            // Set loading state to false
            _isLoading.value = false
        }
    }
    
    /**
     * Builds a Video for a file known to exist. Metadata the cache cannot supply falls back to
     * zero, which the formatters render as "--". Any exception returns null, so the caller drops
     * the entry.
     */
    private suspend fun createVideoFromFilePath(filePath: String, file: File, parsedVideoTitle: String? = null): Video? {
        return try {
            // Create a file URI from the file path
            val uri = Uri.fromFile(file)

            val fileName = file.name
            val displayTitle = file.nameWithoutExtension

            // Metadata - use cached if available, otherwise extract
            val metadataCache = inject<VideoMetadataCacheRepository>(VideoMetadataCacheRepository::class.java).value
            // getOrExtractMetadata may return null; the null-safe reads below then give a zero
            // duration, zero dimensions and zero frame rate.
            val metadata = metadataCache.getOrExtractMetadata(file, uri, fileName)

            val duration = metadata?.durationMs ?: 0L
            val width = metadata?.width ?: 0
            val height = metadata?.height ?: 0
            val fps = metadata?.fps ?: 0f
            // The cached size is used only when positive. For example, a cached size of 0 falls
            // back to file.length() read from disk.
            val size = metadata?.sizeBytes?.takeIf { it > 0 } ?: file.length()

            // lastModified is in milliseconds and is converted to seconds. Only one file time is
            // available, so the added date and modified date are identical.
            val dateAdded = file.lastModified() / 1000
            val dateModified = dateAdded

            // Folder info
            val parentPath = file.parent ?: ""
            // The id is the string hash of the parent path, so files in the same folder share a
            // folder id across loads. A file without a parent uses the empty path.
            val folderId = parentPath.hashCode().toString()
            val folderName = File(parentPath).name

            // MIME type from extension
            val mimeType = when (file.extension.lowercase()) {
                "mp4" -> "video/mp4"
                "mkv" -> "video/x-matroska"
                "avi" -> "video/x-msvideo"
                "mov" -> "video/quicktime"
                "wmv" -> "video/x-ms-wmv"
                "flv" -> "video/x-flv"
                "webm" -> "video/webm"
                "m4v" -> "video/x-m4v"
                "3gp" -> "video/3gpp"
                "ts" -> "video/mp2t"
                else -> "video/*"
            }

            // Unique ID from absolute path
            val id = file.absolutePath.hashCode().toLong()

            // Formatted values
            val formattedDuration = formatDuration(duration)
            // formatFileSize and formatResolution turn zero or unknown values into "0 B" and "--".
            // The video id above is the hash of the absolute path, so it stays the same across
            // reloads.
            val formattedSize = formatFileSize(size)
            val formattedResolution = formatResolution(width, height)

            // No thumbnail is resolved here, so thumbnailUri is always null for recent local
            // videos.
            Video(
                id = id,
                title = displayTitle,
                displayName = fileName,
                path = filePath,
                uri = uri,
                duration = duration,
                formattedDuration = formattedDuration,
                size = size,
                formattedSize = formattedSize,
                dateAdded = dateAdded,
                dateModified = dateModified,
                mimeType = mimeType,
                folderId = folderId,
                folderName = folderName,
                width = width,
                height = height,
                fps = fps,
                formattedResolution = formattedResolution,
                thumbnailUri = null
            )
            
        } catch (e: Exception) {
            // The failure is logged and the entry skipped, so one unreadable file cannot empty the
            // whole recent list.
            Log.error("Error creating video from path: $filePath", e)
            null
        }
    }

    /**
     * Create a Video object from a network URI with cached metadata from the entity.
     */
    private fun createNetworkVideoFromUri(uri: String, entity: RecentlyPlayedEntity?): Video {
        // Uri.parse does not validate the string, so a malformed address still yields a Uri whose
        // parts, such as the host or last segment, may be null.
        val uriObj = Uri.parse(uri)

        // Use the entity title or file name, otherwise the last URI path segment
        val fileName = entity?.videoTitle?.takeIf { it.isNotBlank() } ?: entity?.fileName ?: uriObj.lastPathSegment ?: uri
        val displayTitle = entity?.videoTitle?.takeIf { it.isNotBlank() }?.substringBeforeLast('.') ?: fileName.substringBeforeLast('.')

        // Use cached metadata from entity if available
        val duration = entity?.duration ?: 0L
        // Network entries have no file to inspect, so size, duration and dimensions come only from
        // the entity and are zero when there is none.
        val size = entity?.fileSize ?: 0L
        val width = entity?.width ?: 0
        val height = entity?.height ?: 0

        // Generate a unique ID from the URI
        val id = uri.hashCode().toLong()

        // Formatted values
        val formattedDuration = formatDuration(duration)
        val formattedSize = formatFileSize(size)

        // Timestamps (0 when no entity is available)
        val dateAdded = entity?.let { it.timestamp / 1000 } ?: 0L
        // Both dates come from the playback timestamp in milliseconds, converted to seconds. For
        // example, 12_345_678 ms becomes 12_345 s.
        val dateModified = entity?.let { it.timestamp / 1000 } ?: 0L

        // Generic MIME type for network sources
        val mimeType = "video/*"

        // Folder info (use Uri host for network sources)
        val folderId = uriObj.host?.hashCode()?.toString() ?: "0"
        // The host stands in for a folder, so streams from one server group together. A URI
        // without a host gets folder id "0" and the name "Network".
        val folderName = uriObj.host ?: "Network"

        val formattedResolution = formatResolution(width, height)

        return Video(
            id = id,
            title = displayTitle,
            displayName = fileName,
            path = uri,
            uri = uriObj,
            duration = duration,
            formattedDuration = formattedDuration,
            size = size,
            formattedSize = formattedSize,
            dateAdded = dateAdded,
            dateModified = dateModified,
            mimeType = mimeType,
            folderId = folderId,
            folderName = folderName,
            width = width,
            height = height,
            fps = 0f,
            formattedResolution = formattedResolution,
            thumbnailUri = null
        )
    }
    
    private fun createBasicVideoFromFile(file: File, parsedVideoTitle: String? = null): Video {
        val fileName = file.name
        val displayTitle = file.nameWithoutExtension
        val size = file.length()
        val dateAdded = file.lastModified() / 1000
        val uri = Uri.fromFile(file)
        val parentPath = file.parent ?: ""
        
        return Video(
            id = file.absolutePath.hashCode().toLong(),
            title = displayTitle,
            displayName = fileName,
            path = file.absolutePath,
            uri = uri,
            duration = 0L,
            formattedDuration = "--",
            size = size,
            formattedSize = formatFileSize(size),
            dateAdded = dateAdded,
            dateModified = dateAdded,
            mimeType = "video/*",
            folderId = parentPath.hashCode().toString(),
            folderName = File(parentPath).name,
            width = 0,
            height = 0,
            fps = 0f,
            formattedResolution = "--",
            thumbnailUri = null
        )
    }
    
    /**
     * Exceptions from the repository are logged and swallowed, so the caller gets no signal of
     * failure. The caller must provide the coroutine, since this is a suspend function.
     */
    suspend fun clearAllRecentlyPlayed() {
        try {
            recentlyPlayedRepository.clearAll()
        } catch (e: Exception) {
            Log.error("Error clearing recent videos", e)
        }
    }
    
    /**
     * Whole seconds only, with the hour part omitted when zero. For example, 3_725_000 ms is 3725
     * s, which gives "1h 2m 5s". Any positive value under 1000 ms shows "0s".
     */
    private fun formatDuration(durationMs: Long): String {
        if (durationMs <= 0) return "--"

        val totalSeconds = durationMs / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        return when {
            hours > 0 -> "${hours}h ${minutes}m ${seconds}s"
            minutes > 0 -> "${minutes}m ${seconds}s"
            else -> "${seconds}s"
        }
    }
    
    /**
     * digitGroups is the whole part of log base 1024 of the byte count and selects both the
     * divisor and the unit. For example, 1_572_864 bytes gives about 2.06, so 2, which is 1.5 in
     * "MB" and prints "1.5 MB". The default locale controls the decimal separator.
     */
    private fun formatFileSize(bytes: Long): String {
        if (bytes <= 0) return "0 B"
        
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
        
        return String.format(
            Locale.getDefault(),
            "%.1f %s",
            bytes / 1024.0.pow(digitGroups.toDouble()),
            units[digitGroups]
        )
    }
    
    /**
     * Tiers are checked from the largest down, and either dimension alone is enough to reach a
     * tier. For example, 1920x800 matches at width 1920 and returns "1080p". Anything smaller than
     * 256x144, such as 200x100, falls through to its own height, giving "100p".
     */
    private fun formatResolution(width: Int, height: Int): String {
        return when {
            width <= 0 || height <= 0 -> "--"
            width >= 7680 || height >= 4320 -> "4320p"
            width >= 3840 || height >= 2160 -> "2160p"
            width >= 2560 || height >= 1440 -> "1440p"
            width >= 1920 || height >= 1080 -> "1080p"
            width >= 1280 || height >= 720 -> "720p"
            width >= 854 || height >= 480 -> "480p"
            width >= 640 || height >= 360 -> "360p"
            width >= 426 || height >= 240 -> "240p"
            width >= 256 || height >= 144 -> "144p"
            else -> "${height}p"
        }
    }
    
    /**
     * Without a valid site, this only records that fact, and the sections are left as they were.
     * With one, cached sections are republished each time, but the remote chain starts only on the
     * first such call for this model.
     */
    fun loadHomeContent() {
        viewModelScope.launch {
            _homeUiState.value = _homeUiState.value.copy(isLoading = true)
            
            try {
                val hasValidSite = appStore.hasValidSite()
                
                _homeUiState.value = _homeUiState.value.copy(
                    isLoading = false,
                    hasValidSite = hasValidSite,
                    currentSite = if (hasValidSite) appStore.site else null
                )
                
                if (hasValidSite) {
                    // Load from local cache first for quick display
                    loadFromLocalCache()
                    
                    // Only fetch remote data on first load
                    if (isFirstLoad) {
                        // The flag is cleared before the fetch starts, so a failed fetch is not
                        // retried by later calls. Only forceRefresh or switchSite fetch again.
                        isFirstLoad = false
                        // Fetch remote data in background
                        fetchAlbums()
                    }
                }
            } catch (e: Exception) {
                Log.error("Error loading home content", e)
                _homeUiState.value = _homeUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }
    
    /**
     * Works purely from the app store's in-memory data, with no network access. It does nothing
     * unless both the album list and the album-to-media map exist. Resume items form the first
     * section, then one section per album that has media, in album order.
     */
    private fun loadFromLocalCache() {
        viewModelScope.launch {
            try {
                val dataSource = appStore.dataSource
                // Albums of type "livetv" are dropped here, so they feed neither the sections nor
                // the featured list.
                val albums = dataSource?.albums?.filter { it.type != "livetv" }
                val albumMedias = dataSource?.albumMedias
                
                if (albums != null && albumMedias != null) {
                val sections = mutableListOf<EmbyModel.EmbyAlbumMediaModel<MediaModel>>()
                    
                    // Collect featured media from each album (up to 5 per album)
                    val featuredList = mutableListOf<MediaModel>()
                    // Featured items take up to five from each album in album order. For example,
                    // albums holding 8, 2 and 0 items give 5 + 2 = 7 featured items.
                    if (albums.isNotEmpty()) {
                        for (album in albums) {
                            val albumId = album.id ?: continue
                            val mediaList = albumMedias[albumId]
                            if (mediaList != null && mediaList.isNotEmpty()) {
                                featuredList.addAll(mediaList.take(5))
                            }
                        }
                    }
                    
                    // Add resume section if available, using Backdrop layout
                    dataSource?.resume?.let { allResume ->
                        if (allResume.isNotEmpty()) {
                            // The layout type is set on the cached objects themselves rather than
                            // on copies, so the change stays in the data source for anything else
                            // that reads it.
                            val resumeMedias = allResume
                            // Set resume items to use Backdrop layout
                            resumeMedias.forEach { media ->
                                media.layoutType = MediaLayoutType.Backdrop
                            }
                            val resumeSection = EmbyModel.EmbyAlbumMediaModel<MediaModel>().apply {
                                // The section title is resolved from string resources through the
                                // Application obtained via Bean.XGET, and is empty when that
                                // lookup gives null.
                                title = Bean.XGET(Application::class.java)?.getString(top.bravelix.app.iplay.R.string.continue_watch) ?: ""
                                layout = MediaLayoutType.Backdrop
                                medias = resumeMedias.toList()
                            }
                            // Added before any album section, so "continue watching" is always
                            // listed first when present.
                            sections.add(resumeSection)
                        }
                    }
                    
                    // Add album sections
                    albums.forEach { album ->
                        album.id?.let { albumId ->
                            albumMedias[albumId]?.let { mediaList ->
                                if (mediaList.isNotEmpty()) {
                                    val mediasList = mediaList
                                    // An album whose media list is missing or empty gets no
                                    // section. Each section holds a copy of the list made by
                                    // toList.
                                    val section = EmbyModel.EmbyAlbumMediaModel<MediaModel>().apply {
                                        this.album = album
                                        medias = mediasList.toList()
                                    }
                                    sections.add(section)
                                }
                            }
                        }
                    }
                    
                    // Update UI state immediately without rating data
                    _homeUiState.value = _homeUiState.value.copy(
                        albumCollections = sections,
                        recommendationMedias = featuredList.filter { it.type != "MusicAlbum" },
                        isLoading = false
                    )
                    
                    // Fetch rating information for the first 12 featured media in background
                    val ratedFeaturedList = featuredList.take(12)
                    // The rating request takes the first 12 of the unfiltered featured list, while
                    // the published recommendations exclude "MusicAlbum" items. When getRating
                    // calls back, the state is written again from sections and featuredList, with
                    // loading set to false.
                    appStore.getRating(ratedFeaturedList) { mediaListWithRating ->
                        // Update UI state with rating data
                        _homeUiState.value = _homeUiState.value.copy(
                            albumCollections = sections,
                            recommendationMedias = featuredList.filter { it.type != "MusicAlbum" },
                            isLoading = false
                        )
                    }
                }
            } catch (e: Exception) {
                // A failure here leaves the previously published sections in place and only
                // reports the error.
                Log.error("Error loading from cache", e)
                _homeUiState.value = _homeUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }
    
    /**
     * Loading is stopped directly only when getAlbums yields null. On success it stays on until
     * the chain ends in loadFromLocalCache, which publishes with isLoading false.
     */
    fun fetchAlbums() {
        viewModelScope.launch {
            _homeUiState.value = _homeUiState.value.copy(isLoading = true)
            
            appStore.getAlbums { albums ->
                if (albums == null) {
                    _homeUiState.value = _homeUiState.value.copy(isLoading = false)
                    return@getAlbums
                }
                
                // Fetch latest media for each album
                fetchAlbumMedias(albums)
            }
        }
    }
    
    /**
     * Force refresh - clear cache and fetch all data from server
     */
    fun forceRefresh() {
        // Loading is shown and any old error cleared before the site is re-checked. With no valid
        // site, the method stops there. Otherwise the cached collections are emptied and the full
        // album, resume and media chain runs, whatever the first-load flag says.
        viewModelScope.launch {
            // Show loading immediately
            _homeUiState.value = _homeUiState.value.copy(
                isLoading = true,
                error = null
            )
            
            try {
                // Check if there's a valid site again before proceeding
                val hasValidSite = appStore.hasValidSite()
                // The early return keeps the cache intact when there is nothing to fetch from.
                if (!hasValidSite) {
                    // If no valid site, stop loading and don't proceed with fetching
                    _homeUiState.value = _homeUiState.value.copy(
                        isLoading = false, // Stop loading since we can't fetch anything
                        hasValidSite = false,
                        currentSite = null
                    )
                    return@launch
                }
                
                // Update UI state to reflect the refreshed site
                _homeUiState.value = _homeUiState.value.copy(
                    hasValidSite = true,
                    currentSite = appStore.site
                )
                
                // Clear cached data
                clearCacheDataInBackground()
                
                // Fetch fresh data from server
                fetchAlbumsForceRefresh()
                
            } catch (e: Exception) {
                Log.error("Error during force refresh", e)
                _homeUiState.value = _homeUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }
    
    /**
     * Clear cached album, album media and resume data
     */
    private fun clearCacheDataInBackground() {
        // Runs synchronously on the calling coroutine, despite its name. The three cached
        // collections are emptied in place, so any holder of the same lists sees them empty until
        // the refetch fills them again.
        try {
            // Clear in-memory cache
            val dataSource = appStore.dataSource
            dataSource?.albums?.clear()
            dataSource?.albumMedias?.clear()
            dataSource?.resume?.clear()
        } catch (e: Exception) {
            Log.error("Error clearing cache data", e)
        }
    }
    
    /**
     * Fetch albums for force refresh
     */
    private fun fetchAlbumsForceRefresh() {
        // Unlike fetchAlbums, this does not set the loading flag itself, since forceRefresh has
        // already set it, and it continues into the force-refresh media step.
        viewModelScope.launch {
            appStore.getAlbums { albums ->
                if (albums == null) {
                    _homeUiState.value = _homeUiState.value.copy(isLoading = false)
                    return@getAlbums
                }
                
                // Fetch latest media for each album
                fetchAlbumMediasForceRefresh(albums)
            }
        }
    }
    
    /**
     * Fetch album medias for force refresh
     */
    private fun fetchAlbumMediasForceRefresh(albums: List<AlbumModel>) {
        // The media map is emptied before the requests start. The resume request completes before
        // the per-album request is made, so loadFromLocalCache in the innermost callback runs only
        // after both have returned.
        viewModelScope.launch {
            try {
                // Clear all cached album media data
                val dataSource = appStore.dataSource
                dataSource?.albumMedias?.clear()
                
                // Fetch resume list first
                appStore.getResume { resumeList ->
                    // Fetch latest medias for each album
                    val albumIds = albums.map { it.id }
                    // Ids are passed in album order and may include null ids, since the mapping
                    // does not filter them.
                    appStore.getAlbumsLatestMedias(albumIds) { allMedias ->
                        // Load from cache after fetching
                        loadFromLocalCache()
                        // Persist fetched data
                        appStore.save()
                    }
                }
            } catch (e: Exception) {
                Log.error("Error fetching album medias with force refresh", e)
                _homeUiState.value = _homeUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }
    
    /**
     * Same sequence as the force-refresh variant: empty the media map, fetch resume, fetch latest
     * media per album, then republish from the cache and save.
     */
    private fun fetchAlbumMedias(albums: List<AlbumModel>) {
        viewModelScope.launch {
            try {
                // Clear existing album media cache
                val dataSource = appStore.dataSource
                dataSource?.albumMedias?.clear()
                
                // Fetch resume list first
                appStore.getResume { resumeList ->
                    // Fetch latest medias for each album
                    val albumIds = albums.map { it.id }
                    appStore.getAlbumsLatestMedias(albumIds) { allMedias ->
                        // Load from cache after fetching
                        loadFromLocalCache()
                        // Persist fetched data
                        appStore.save()
                    }
                }
            } catch (e: Exception) {
                Log.error("Error fetching album medias", e)
                _homeUiState.value = _homeUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }
    
    /**
     * The new site is marked current in the UI state only after appStore.switchSite returns
     * without throwing. The album chain is then restarted for it. On failure only the error is
     * set, and the current site is left unchanged.
     */
    fun switchSite(site: SiteModel) {
        viewModelScope.launch {
            try {
                appStore.switchSite(site)
                
                // Update UI state with new site
                _homeUiState.value = _homeUiState.value.copy(
                    hasValidSite = true,
                    currentSite = site
                )
                
                // Refresh content after site switch
                fetchAlbums()
            } catch (e: Exception) {
                Log.error("Error switching site", e)
                _homeUiState.value = _homeUiState.value.copy(
                    error = e.message
                )
            }
        }
    }
    
    // Navigation events
    fun navigateToMedia(mediaId: String, title: String, mediaType: String) {
        // Each navigation method only stores its event. Acting on it and clearing it are left to
        // the UI collecting navigationEvents.
        _navigationEvents.value = HomeNavigationEvent.NavigateToMedia(mediaId, title, mediaType)
    }
    
    fun navigateToAlbum(albumId: String, title: String, type: String? = null) {
        _navigationEvents.value = HomeNavigationEvent.NavigateToAlbum(albumId, title, type)
    }
    
    fun navigateToMusicPage(mediaId: String, title: String) {
        _navigationEvents.value = HomeNavigationEvent.NavigateToMusicPage(mediaId, title)
    }
    
    fun navigateToMusicPlayer(mediaId: String, title: String) {
        _navigationEvents.value = HomeNavigationEvent.NavigateToMusicPlayer(mediaId, title)
    }
    
    fun navigateToWebPage(params: Map<String, Any?> = emptyMap()) {
        _navigationEvents.value = HomeNavigationEvent.NavigateToWebPage(params)
    }
    
    fun navigateToSettingsPage(params: Map<String, Any?> = emptyMap()) {
        _navigationEvents.value = HomeNavigationEvent.NavigateToSettingsPage(params)
    }
    
    /**
     * Setting null lets the UI tell that no navigation is pending and prevents a handled event
     * from being replayed.
     */
    fun clearNavigationEvent() {
        _navigationEvents.value = null
    }
    
    /**
     * Get sites
     */
    fun getSites(): List<SiteModel> {
        // A null site list from the store is presented as an empty list, so callers never need a
        // null check.
        return appStore.sites ?: emptyList()
    }
    
    /**
     * Delete site
     */
    fun deleteSite(site: SiteModel) {
        // The deleted site counts as the current one when both the username and the site id of
        // their users are equal, with null matching null. In that case the first non-null
        // remaining site is switched to, or, if none remain, the site state and all sections are
        // cleared.
        viewModelScope.launch {
            try {
                // Remove site 
                appStore.removeSite(site)
                
                // Check if the currently selected site was deleted
                val currentSite = _homeUiState.value.currentSite
                if (currentSite != null && 
                    currentSite.user?.username == site.user?.username && 
                    currentSite.user?.siteId == site.user?.siteId) {
                    
                    // If the deleted site was the current site, switch to another site if available
                    val remainingSites = appStore.sites
                    if (!remainingSites.isNullOrEmpty()) {
                        // Switch to the first available site
                        val newSite = remainingSites.first()
                        // Elements of the stored site list are nullable, so a null first entry
                        // results in no switch and no state reset.
                        if (newSite != null) {
                            switchSite(newSite)
                        }
                    } else {
                        // No sites left, reset UI state
                        _homeUiState.value = _homeUiState.value.copy(
                            hasValidSite = false,
                            currentSite = null,
                            albumCollections = emptyList(),
                            recommendationMedias = emptyList()
                        )
                    }
                }
                
                // Logged whether or not the current site was affected.
                Log.debug("Site deleted successfully: ${site.remark}")
            } catch (e: Exception) {
                Log.error("Error deleting site", e)
                _homeUiState.value = _homeUiState.value.copy(
                    error = "Failed to delete site: ${e.message}"
                )
            }
        }
    }

    /**
     * Only the error is reset; loading and content are left as they are.
     */
    fun clearError() {
        _homeUiState.value = _homeUiState.value.copy(error = null)
    }
    
    companion object {
        /**
         * Passed to ViewModelProvider so the framework creates the model once and keeps it across
         * configuration changes, building it with the given Application.
         */
        fun factory(application: Application): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    HomeViewModel(application)
                }
            }
        }
    }
}
