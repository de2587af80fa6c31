/*
 * Builds audio track records from media models, using the app store's playback model for the
 * stream and lyrics URLs. Durations become milliseconds, read from either ISO 8601 form or a plain
 * count of seconds. Missing text fields get placeholder labels.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

data class AudioTrack(
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val duration: Long,
    val albumArt: String?,
    val audioUrl: String,
    val lyricsUrl: String? = null,
    val embeddedLyrics: String? = null,
    val year: Int? = null,
    val genre: String? = null
) {
    companion object {
        /**
         * If Bean.XGET finds no store, or the store has no playback model for this id, audioUrl
         * becomes an empty string and lyricsUrl stays null.
         */
        suspend fun fromMediaModel(media: MediaModel): AudioTrack {
            val store = Bean.XGET(IAppStore::class.java)
            val modal: EmbyPlaybackModel? = store?.getPlayback(media.id)
            
            return AudioTrack(
                id = media.id ?: "",
                title = media.title ?: "Unknown Title",
                artist = media.actors?.firstOrNull()?.name ?: "Unknown Artist",
                album = media.seriesName ?: "Unknown Album",
                duration = media.duration?.let { durationStr ->
                    if (durationStr.startsWith("PT")) {
                        // Parse ISO 8601 duration format (e.g., "PT3M45.123S")
                        parseDurationFromISO8601(durationStr)
                    } else {
                        (durationStr.toLongOrNull()?.times(1000)) ?: 0L
                    }
                } ?: 0L,
                albumArt = media.image?.primary,
                audioUrl = modal?.mediaSources?.firstOrNull()?.directStreamUrl ?: "",
                // A server lists a track's lyrics file as an external subtitle stream of its source.
                lyricsUrl = modal?.mediaSources?.firstOrNull()?.mediaStreams
                    ?.firstOrNull { it.type == "Subtitle" && it.isExternal == true }?.deliveryUrl,
                year = media.productionYear?.toIntOrNull(),
                genre = media.genres?.firstOrNull()
            )
        }
        
        private fun parseDurationFromISO8601(duration: String): Long {
            try {
                // Each unit group is optional, so an absent unit leaves an empty group value that
                // the lines below read as zero. The seconds group may carry a fraction.
                val match = Regex("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?").find(duration)
                if (match != null) {
                    val hours = match.groupValues[1].toLongOrNull() ?: 0L
                    val minutes = match.groupValues[2].toLongOrNull() ?: 0L
                    val seconds = match.groupValues[3].toDoubleOrNull() ?: 0.0
                    // For example, PT3M45.123S gives 0*3600 + 3*60 + 45.123 = 225.123 seconds,
                    // which becomes 225123 ms.
                    return ((hours * 3600 + minutes * 60 + seconds) * 1000).toLong()
                }
            } catch (e: Exception) {
            }
            // Reached when no match is found or parsing throws, so an unreadable value becomes a
            // zero length.
            return 0L
        }
    }
}
