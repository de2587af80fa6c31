/*
 * Holds the JSON body of a playback report, the form Moshi writes for the server. The companion's
 * from method builds one from the player's mutable Java report, which is what the repository posts
 * for each play state.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import top.bravelix.app.iplay.common.model.SeekableRange

/**
 * The body of a playback report, as Emby's Sessions/Playing endpoints read it.
 */
@JsonClass(generateAdapter = true)
data class EmbyPlaybackData(
    @Json(name = "AudioStreamIndex") val audioStreamIndex: Long?,
    @Json(name = "BufferedRanges") val bufferedRanges: List<List<Long>>?,
    @Json(name = "CanSeek") val canSeek: Boolean?,
    @Json(name = "EventName") val eventName: String?,
    @Json(name = "NowPlayingQueue") val nowPlayingQueue: List<EmbyPlayingQueue>?,
    @Json(name = "IsMuted") val isMuted: Boolean?,
    @Json(name = "IsPaused") val isPaused: Boolean?,
    @Json(name = "ItemId") val itemId: String?,
    @Json(name = "MaxStreamingBitrate") val maxStreamingBitrate: Long?,
    @Json(name = "MediaSourceId") val mediaSourceId: String?,
    @Json(name = "PlaySessionId") val playSessionId: String?,
    @Json(name = "PlayMethod") val playMethod: String?,
    @Json(name = "PlaybackRate") val playbackRate: Double?,
    @Json(name = "PlaybackStartTimeTicks") val playbackStartTimeTicks: Long?,
    @Json(name = "PlaylistIndex") val playlistIndex: Long?,
    @Json(name = "PlaylistLength") val playlistLength: Long?,
    @Json(name = "PositionTicks") val positionTicks: Long?,
    @Json(name = "RepeatMode") val repeatMode: String?,
    @Json(name = "SeekableRanges") val seekableRanges: List<SeekableRange>?,
    @Json(name = "SubtitleOffset") val subtitleOffset: Double?,
    @Json(name = "SubtitleStreamIndex") val subtitleStreamIndex: Long?,
    @Json(name = "VolumeLevel") val volumeLevel: Double?,
) {
    /**
     * from copies the player's event name, queue, mute and pause flags, item and source ids,
     * session id, position and seekable ranges. It always sends canSeek true and playMethod
     * "DirectStream", whatever the player is actually doing. Every other field is null.
     * positionTicks passes through unchanged in ticks, so 90 seconds is 900,000,000. Each queue
     * entry is rebuilt positionally from id and playlistItemId.
     */
    companion object {
        /**
         * The report the player's EmbyModel.EmbyPlaybackData describes; fields it lacks are left out
         * except the defaults a direct play needs.
         */
        fun from(data: EmbyModel.EmbyPlaybackData): EmbyPlaybackData = EmbyPlaybackData(
            audioStreamIndex = null,
            bufferedRanges = null,
            canSeek = true,
            eventName = data.eventName,
            nowPlayingQueue = data.nowPlayingQueue?.map { EmbyPlayingQueue(it.id, it.playlistItemId) },
            isMuted = data.isMuted,
            isPaused = data.isPaused,
            itemId = data.itemId,
            maxStreamingBitrate = null,
            mediaSourceId = data.mediaSourceId,
            playSessionId = data.playSessionId,
            playMethod = "DirectStream",
            playbackRate = null,
            playbackStartTimeTicks = null,
            playlistIndex = null,
            playlistLength = null,
            positionTicks = data.positionTicks,
            repeatMode = null,
            seekableRanges = data.seekableRanges,
            subtitleOffset = null,
            subtitleStreamIndex = null,
            volumeLevel = null,
        )
    }
}
