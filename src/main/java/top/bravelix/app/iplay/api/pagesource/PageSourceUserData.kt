/*
 * Holds per-user playback state parsed from page-source JSON, where unknown fields are ignored,
 * and converts it into the app's two user-data models.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import top.bravelix.app.iplay.api.emby.EmbyUserData
import top.bravelix.app.iplay.model.MediaUserData

@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceUserData(
    @JsonProperty("isFavorite")
    var isFavorite: Boolean? = null,
    @JsonProperty("playbackPositionTicks")
    var playbackPositionTicks: Long? = null,
    @JsonProperty("unplayedItemCount")
    var unplayedItemCount: Long? = null,
    @JsonProperty("playedPercentage")
    var playedPercentage: Double? = null,
) {
    /**
     * A missing favorite flag becomes false, while the other fields pass through unchanged, so
     * null stays null.
     */
    fun toMediaUserData(): MediaUserData {
        return MediaUserData.builder()
            .isFavorite(isFavorite ?: false)
            .playbackPositionTicks(playbackPositionTicks)
            .unplayedItemCount(unplayedItemCount)
            .playedPercentage(playedPercentage)
            .build()
    }

    /**
     * The constructor arguments are positional: the two nulls fill slots this type has no data
     * for, and favorite again defaults to false.
     */
    fun toEmbyUserData(): EmbyUserData {
        return EmbyUserData(
            unplayedItemCount,
            playbackPositionTicks,
            null,
            isFavorite ?: false,
            null,
        )
    }
}
