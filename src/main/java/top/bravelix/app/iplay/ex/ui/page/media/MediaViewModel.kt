/*
 * Holds the state behind a media detail page and starts playback. initialize shows any cached
 * item, then loads details on the thread pool, and the detail's type decides whether seasons or
 * similar titles are fetched next; all of these results land in one MediaUiState flow. Player
 * option choices live in a separate flow, which navigateToPlayer turns into string params for the
 * companion play. play resolves a playback, stores it under a fresh session id and routes to the
 * player. Navigation requests sit as one pending event that the page must clear.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import android.app.Application
import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.common.model.SeekableRange
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.ui.theme.BackdropMode
import top.bravelix.app.iplay.ex.utils.media.MediaRouter
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.view.video.PlayerSourceModel

class MediaViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    companion object {
        /**
         * Returns a factory whose single initializer builds this ViewModel with the given
         * application.
         */
        fun factory(application: Application): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    MediaViewModel(application)
                }
            }
        }

        /**
         * Plays params["id"], which must already be in the store's mediaMap. An unknown or null
         * id, a null playback or no URL each end the call silently. Everything after the lookup
         * runs inside the getPlayback callback.
         */
        fun play(
            params: Map<String, String?>,
            context: Context,
        ) {
            val mediaId = params.getOrDefault("id", null)
            val appStore = Bean.XGET(IAppStore::class.java)
            val media = appStore?.dataSource?.mediaMap?.get(mediaId)
            media ?: return

            appStore.getPlayback(media.id) { playback ->
                playback ?: return@getPlayback

                val sources = appStore.getPlaySources(media, playback)
                val videoSource = (
                    sources?.find { item: PlayerSourceModel ->
                        item.type === PlayerSourceModel.PlayerSourceType.Video
                    }
                )
                val playbackData =
                    EmbyModel.EmbyPlaybackData
                        .builder()
                        .playSessionId(playback.sessionId)
                        .isMuted(false)
                        .isPaused(false)
                        .itemId(media.id)
                        .mediaSourceId(videoSource?.id)
                        .eventName("")
                        .positionTicks(0L)
                        .seekableRanges(listOf(SeekableRange(0L, 0L)))
                        .nowPlayingQueue(
                            listOf(
                                EmbyModel.EmbyPlayingQueue("", "playlistItem0"),
                            ),
                        ).build()

                val appStoreInstance = Bean.XGET(IAppStore::class.java)
                // OPENING is reported before the URL is resolved, so it is sent even when no URL
                // turns up and routing never happens.
                appStoreInstance?.trackPlay(MediaPlayState.OPENING, playbackData)
                // A source picked in the player options wins over the server's first one.
                val url = params["video_url"] ?: appStoreInstance?.getPlayUrl(playback)
                url ?: return@getPlayback
                // A new random id keys the stored playback data and goes to the player as the
                // sessionId extra, so each launch gets its own entry.
                val sessionId = UUID.randomUUID().toString()

                appStoreInstance?.setPlaybackData(
                    sessionId,
                    playbackData,
                )
                // start_time divides the saved tick position by the scale constant and is zero
                // when there is no user data. The map is a var because each += builds a new map.
                var extras =
                    mapOf<String, Any>(
                        "id" to media.id.orEmpty(),
                        "start_time" to (media.userData?.playbackPositionTicks ?: 0L) / EmbyModel.EmbyPlaybackData.kIPLXSecond2TickScale,
                        "sessionId" to sessionId,
                        "internal_launch" to true,
                    )
                // player_kernel is added only when params holds a non-null value for it.
                if (params["player_kernel"] != null) {
                    extras += mapOf("player_kernel" to params["player_kernel"]!!)
                }
                // Picked audio and subtitle go as the link extras the player reads.
                params.forEach { (key, value) -> if (key.startsWith("iplay.") && value != null) extras += key to value }

                // Only non-null values whose keys start with iplay. were copied in. video_url only
                // chose the URL, and id came from the media itself. No fixed extra key starts with
                // iplay., so a copied key cannot replace one.
                MediaRouter.routeMedia(media, url, context, extras)
            }
        }
    }

    private val appStore: IAppStore = Bean.XGET(IAppStore::class.java)
    private val threadPool: ThreadPoolExecutor = Bean.XGET(ThreadPoolExecutor::class.java)

    /**
     * Similar titles per requested media id. It is filled only after a successful fetch, kept for
     * this ViewModel's lifetime, and not shared with the store.
     */
    private val similarCache: MutableMap<String, ArrayList<MediaModel>> = mutableMapOf()

    /**
     * The single source of page state. Every update replaces the whole value via copy, often from
     * thread pool callbacks.
     */
    private val _mediaUiState = MutableStateFlow(MediaUiState())
    val mediaUiState: StateFlow<MediaUiState> = _mediaUiState.asStateFlow()

    /**
     * Starts transparent. setBackground is the only writer and never stores null.
     */
    private val _bgColor = MutableStateFlow<Color?>(Color.Transparent)
    val bgColor: StateFlow<Color?> = _bgColor.asStateFlow()

    private val appearancePreferences: AppearancePreferences by inject()

    private val _playerConfigState = MutableStateFlow(PlayerConfigState())
    val playerConfigState: StateFlow<PlayerConfigState> = _playerConfigState.asStateFlow()

    /**
     * Holds at most one pending navigation request. Until clearNavigationEvent runs, any new
     * collector sees the same event again. Setting an equal event without clearing first emits
     * nothing new.
     */
    private val _navigationEvents = MutableStateFlow<MediaNavigationEvent?>(null)
    val navigationEvents: StateFlow<MediaNavigationEvent?> = _navigationEvents.asStateFlow()

    /**
     * The catch covers failures thrown while getDetail runs. It covers failures inside the
     * callback only if the callback runs before getDetail returns.
     */
    private fun fetchMediaDetail(mediaId: String) {
        _mediaUiState.value = _mediaUiState.value.copy(isLoading = true)

        threadPool.submit {
            try {
                appStore.getDetail(mediaId) { detail ->
                    if (detail != null) {
                        // A media already shown from the cache stays as media. The fetched copy
                        // always goes to detailMedia and sets isFavorite.
                        val existingMedia = _mediaUiState.value.media
                        _mediaUiState.value =
                            _mediaUiState.value.copy(
                                media = existingMedia ?: detail,
                                detailMedia = detail,
                                isLoading = false,
                                isFavorite = detail.userData?.isFavorite ?: false,
                            )

                        // A series fetches its own seasons, while an episode or season uses
                        // seriesId, which fetchSeasons ignores when it is null. Movies fetch
                        // similar titles by the requested mediaId, not detail.id.
                        if (detail.isSeries || detail.isEpisode || detail.isSeason) {
                            fetchSeasons(if (detail.isSeries) detail.id else detail.seriesId)
                        }

                        if (detail.isMovie) {
                            fetchSimilar(mediaId)
                        }
                    } else {
                        _mediaUiState.value =
                            _mediaUiState.value.copy(
                                isLoading = false,
                                error = "Failed to load media details",
                            )
                    }
                }
            } catch (e: Exception) {
                log.error("Error fetching media detail", e)
                _mediaUiState.value =
                    _mediaUiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    /**
     * Seasons found in the store's shared seriesSeasons map are applied at once, with no loading
     * flag. Only a successful fetch fills that map, so a retry after an error goes back to the
     * network.
     */
    private fun fetchSeasons(seriesId: String?) {
        seriesId ?: return

        val cachedSeasons = appStore.dataSource?.seriesSeasons?.get(seriesId)
        if (cachedSeasons != null) {
            _mediaUiState.value =
                _mediaUiState.value.copy(
                    seasons = cachedSeasons.toList(),
                    seasonsLoading = false,
                    seasonsError = null,
                )
            return
        }

        _mediaUiState.value = _mediaUiState.value.copy(seasonsLoading = true, seasonsError = null)

        threadPool.submit {
            try {
                appStore.getSeasons(seriesId) { seasons ->
                    if (seasons != null) {
                        // The store keeps its own CopyOnWriteArrayList copy, while the state holds
                        // the list as returned.
                        val list = CopyOnWriteArrayList<MediaModel>()
                        for (season in seasons) {
                            list.add(season)
                        }
                        appStore.dataSource?.seriesSeasons?.put(seriesId, list)

                        _mediaUiState.value =
                            _mediaUiState.value.copy(
                                seasons = seasons,
                                seasonsLoading = false,
                                seasonsError = null,
                            )
                    } else {
                        _mediaUiState.value =
                            _mediaUiState.value.copy(
                                seasonsLoading = false,
                                seasonsError = "Failed to load seasons",
                            )
                    }
                }
            } catch (e: Exception) {
                log.error("Error fetching seasons", e)
                _mediaUiState.value =
                    _mediaUiState.value.copy(
                        seasonsLoading = false,
                        seasonsError = e.message ?: "Unknown error occurred",
                    )
            }
        }
    }

    /**
     * Works like fetchSeasons, but uses this ViewModel's similarCache; a cache hit clears any
     * earlier similarError.
     */
    private fun fetchSimilar(mediaId: String) {
        val cachedSimilar = similarCache[mediaId]
        if (cachedSimilar != null) {
            _mediaUiState.value =
                _mediaUiState.value.copy(
                    similar = cachedSimilar.toList(),
                    similarLoading = false,
                    similarError = null,
                )
            return
        }

        _mediaUiState.value = _mediaUiState.value.copy(similarLoading = true, similarError = null)

        threadPool.submit {
            try {
                appStore.getSimilar(mediaId) { similar ->
                    if (similar != null) {
                        val similarList = ArrayList<MediaModel>()
                        for (item in similar) {
                            similarList.add(item)
                        }
                        similarCache[mediaId] = similarList

                        _mediaUiState.value =
                            _mediaUiState.value.copy(
                                similar = similar.toList(),
                                similarLoading = false,
                                similarError = null,
                            )
                    } else {
                        _mediaUiState.value =
                            _mediaUiState.value.copy(
                                similarLoading = false,
                                similarError = "Failed to load similar content",
                            )
                    }
                }
            } catch (e: Exception) {
                log.error("Error fetching similar", e)
                _mediaUiState.value =
                    _mediaUiState.value.copy(
                        similarLoading = false,
                        similarError = e.message ?: "Unknown error occurred",
                    )
            }
        }
    }

    /**
     * Runs in viewModelScope. An entry in the store's mediaMap fills media and isFavorite before
     * the detail request starts. With no entry, media stays null until the detail arrives.
     */
    fun initialize(
        mediaId: String,
        title: String,
    ) {
        viewModelScope.launch {
            val existingMedia = appStore.dataSource?.mediaMap?.get(mediaId)
            if (existingMedia != null) {
                _mediaUiState.value =
                    _mediaUiState.value.copy(
                        media = existingMedia,
                        isFavorite = existingMedia.userData?.isFavorite ?: false,
                    )
            }

            fetchMediaDetail(mediaId)
        }
    }

    /**
     * The index is stored as given, with no range check.
     */
    fun selectBackdrop(index: Int) {
        _mediaUiState.value = _mediaUiState.value.copy(selectedBackdropIndex = index)
    }

    /**
     * Optimistic toggle; does nothing while no media is loaded. Example: with isFavorite false,
     * the flag shows true at once. A reply whose user data says false sets it back to false. A
     * null reply or an exception restores false. A reply whose converted user data is null keeps
     * true.
     */
    fun toggleFavorite() {
        val media = _mediaUiState.value.media ?: return
        val currentFavorite = _mediaUiState.value.isFavorite
        val newFavorite = !currentFavorite

        _mediaUiState.value = _mediaUiState.value.copy(isFavorite = newFavorite)

        threadPool.submit {
            try {
                appStore.markFavorite(media.id, newFavorite) { item ->
                    if (item != null) {
                        // The reply's user data is written into the media object itself, the same
                        // instance the state holds.
                        media.userData = item.toUserDataModel()
                        val actualFavorite =
                            try {
                                item.toUserDataModel()?.isFavorite ?: newFavorite
                            } catch (e: Exception) {
                                newFavorite
                            }
                        _mediaUiState.value =
                            _mediaUiState.value.copy(media = media, isFavorite = actualFavorite)
                    } else {
                        // Revert the optimistic update
                        _mediaUiState.value = _mediaUiState.value.copy(isFavorite = currentFavorite)
                    }
                }
            } catch (e: Exception) {
                log.error("Error toggling favorite", e)
                _mediaUiState.value = _mediaUiState.value.copy(isFavorite = currentFavorite)
            }
        }
    }

    /**
     * Ignored until media is loaded. shouldRefresh is set and then cleared within this call, so it
     * is false once the method returns.
     */
    fun showPlayerConfig() {
        if (_mediaUiState.value.media == null) return

        _playerConfigState.value =
            _playerConfigState.value.copy(isVisible = true, shouldRefresh = true)
        _playerConfigState.value = _playerConfigState.value.copy(shouldRefresh = false)
    }

    fun hidePlayerConfig() {
        _playerConfigState.value = _playerConfigState.value.copy(isVisible = false)
    }

    /**
     * Passing null clears a choice; navigateToPlayer then sends nothing for that source.
     */
    fun selectVideoTrack(track: PlayerSourceModel?) {
        _playerConfigState.value = _playerConfigState.value.copy(selectedVideo = track)
    }

    fun selectAudioTrack(track: PlayerSourceModel?) {
        _playerConfigState.value = _playerConfigState.value.copy(selectedAudio = track)
    }

    fun selectSubtitleTrack(track: PlayerSourceModel?) {
        _playerConfigState.value = _playerConfigState.value.copy(selectedSubtitle = track)
    }

    /**
     * Only selections with a URL contribute, except the subtitle name, which is sent even without
     * a URL. Example: video url v, no audio, and a subtitle named S with no url give id,
     * video_url=v and the subtitle name key.
     */
    fun navigateToPlayer(
        media: MediaModel? = null,
        playerKernel: PlayerKernelType? = null,
    ) {
        val targetMedia = media ?: _mediaUiState.value.media ?: return
        val playerConfig = _playerConfigState.value

        val params = hashMapOf<String, String>()
        params["id"] = targetMedia.id
        playerKernel?.let { params["player_kernel"] = it.name }
        playerConfig.selectedVideo?.url?.let { params["video_url"] = it }
        playerConfig.selectedAudio?.url?.let { params[IPlayPlaybackQueryUtil.EXTRA_AUDIO_URL] = it }
        playerConfig.selectedSubtitle?.let { subtitle ->
            subtitle.url?.let { params[IPlayPlaybackQueryUtil.EXTRA_SUBTITLE_URL] = it }
            subtitle.name?.let { params[IPlayPlaybackQueryUtil.EXTRA_SUBTITLE_NAME] = it }
        }

        // The cast throws if the lookup yields null. play looks the id up again in the store's
        // mediaMap, so media missing from that map never plays.
        val context = Bean.XGET(MainActivity::class.java) as MainActivity
        play(params, context)
    }

    fun navigateToActor(
        actorId: String,
        actorName: String,
    ) {
        _navigationEvents.value = MediaNavigationEvent.NavigateToActor(actorId, actorName)
    }

    fun navigateToMedia(
        mediaId: String,
        title: String,
    ) {
        _navigationEvents.value = MediaNavigationEvent.NavigateToMedia(mediaId, title)
    }

    fun navigateToEpisode(
        seriesId: String,
        seasonId: String,
        title: String,
    ) {
        _navigationEvents.value =
            MediaNavigationEvent.NavigateToEpisode(seriesId, seasonId, title)
    }

    fun clearNavigationEvent() {
        _navigationEvents.value = null
    }

    /**
     * A season already in episodesMap is skipped. Nothing marks a request in flight, though, so
     * repeated calls before the first reply each fetch. A null reply leaves the map unchanged, so
     * a later call can try again. Exceptions are only logged.
     */
    fun loadEpisodesForSeason(seriesId: String, seasonId: String) {
        if (_mediaUiState.value.episodesMap[seasonId] != null) return
        threadPool.submit {
            try {
                appStore.getEpisodes(seriesId, seasonId) { episodes ->
                    if (episodes == null) return@getEpisodes
                    for (episode in episodes) {
                        // Each returned episode gets layoutType EpisodeDetail, set in place before
                        // it is stored.
                        episode.layoutType = MediaLayoutType.EpisodeDetail
                    }
                    // A new map is built and set, because only a new state value makes the
                    // StateFlow emit.
                    val newMap = _mediaUiState.value.episodesMap.toMutableMap()
                    newMap[seasonId] = episodes
                    _mediaUiState.value = _mediaUiState.value.copy(episodesMap = newMap)
                }
            } catch (e: Exception) {
                log.error("Error fetching episodes for season $seasonId", e)
            }
        }
    }

    /**
     * Uses the same series-id rule as fetchMediaDetail, but on media, which may be the cached
     * entry rather than the fetched detail.
     */
    fun retryLoadSeasons() {
        val media = _mediaUiState.value.media ?: return
        fetchSeasons(if (media.isSeries) media.id else media.seriesId)
    }

    /**
     * Refetches for the current media whatever its type, although the first load asks only for
     * movies.
     */
    fun retryLoadSimilar() {
        val media = _mediaUiState.value.media ?: return
        fetchSimilar(media.id)
    }

    fun clearError() {
        _mediaUiState.value = _mediaUiState.value.copy(error = null)
    }

    fun clearSeasonsError() {
        _mediaUiState.value = _mediaUiState.value.copy(seasonsError = null)
    }

    fun clearSimilarError() {
        _mediaUiState.value = _mediaUiState.value.copy(similarError = null)
    }

    /**
     * Null colors are dropped. While the backdrop preference is None every color is dropped, so
     * bgColor keeps its last value, which starts as Transparent. The preference is read on each
     * call.
     */
    fun setBackground(color: Color?) {
        color ?: return

        if (appearancePreferences.backdropMode.get() == BackdropMode.None) {
            return
        }
        _bgColor.value = color
    }
}

/**
 * File-level logger used by every catch block above.
 */
private val log by logger()
