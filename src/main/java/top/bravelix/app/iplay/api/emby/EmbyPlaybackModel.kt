/*
 * Holds the PlaySessionId and MediaSources returned for a playback request. buildUrl normalises a
 * server base URL and passes it to each media source. toMediaPlaybackModel copies the session id,
 * the sources and their streams field by field into the mutable EmbyModel classes. A Builder
 * offers a step-by-step way to construct the same immutable value.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.jvm.JvmStatic

@JsonClass(
    generateAdapter = true
)
data class EmbyPlaybackModel(
    @Json(name = "PlaySessionId")
    val sessionId: String?,
    @Json(name = "MediaSources")
    val mediaSources: List<EmbyMediaSource>?,
) {
    companion object {
        @JvmStatic
        fun builder() = Builder()
    }

    /**
     * Any field left unset is built as null, matching the nullable constructor parameters.
     */
    class Builder {
        private var sessionId: String? = null
        private var mediaSources: List<EmbyMediaSource>? = null

        fun sessionId(sessionId: String?) = apply { this.sessionId = sessionId }
        fun mediaSources(mediaSources: List<EmbyMediaSource>?) = apply {
            this.mediaSources = mediaSources
        }
        fun build() = EmbyPlaybackModel(sessionId, mediaSources)
    }

    /**
     * Returns nothing, and does nothing at all when mediaSources is null.
     */
    fun buildUrl(baseUrl: String) {
        val baseUrl = if (baseUrl.endsWith("/")) baseUrl.dropLast(1) else baseUrl
        (mediaSources ?: emptyList()).forEach {
            it.buildUrl(baseUrl)
        }
    }

    /**
     * Builds a new EmbyModel.EmbyPlaybackModel on each call and leaves this data class unchanged.
     */
    fun toMediaPlaybackModel(): EmbyModel.EmbyPlaybackModel {
        return EmbyModel.EmbyPlaybackModel().also { model ->
            model.sessionId = sessionId
            // When mediaSources is null, the map and the let are both skipped, so
            // model.mediaSources is never assigned and keeps whatever EmbyModel starts it with. An
            // empty list is assigned as an empty list.
            mediaSources?.map {
                EmbyModel.EmbyMediaSource().also { mediaSource ->
                    mediaSource.id = it.id
                    mediaSource.container = it.container
                    mediaSource.name = it.name
                    mediaSource.path = it.path
                    mediaSource.directStreamUrl = it.directStreamUrl
                    mediaSource.transcodingUrl = it.transcodingUrl
                    // The same null rule applies to each source: when a source has null
                    // mediaStreams, mediaSource.mediaStreams is left unassigned.
                    it.mediaStreams?.map { stream ->
                        EmbyModel.EmbyMediaStream().also { mediaStream ->
                            mediaStream.codec = stream.codec
                            mediaStream.language = stream.language
                            mediaStream.displayTitle = stream.displayTitle
                            mediaStream.displayLanguage = stream.displayLanguage
                            mediaStream.isInterlaced = stream.isInterlaced
                            mediaStream.isDefault = stream.isDefault
                            mediaStream.isForced = stream.isForced
                            mediaStream.isHearingImpaired = stream.isHearingImpaired
                            mediaStream.type = stream.type
                            mediaStream.deliveryMethod = stream.deliveryMethod
                            mediaStream.deliveryUrl = stream.deliveryUrl
                            mediaStream.isExternal = stream.isExternal
                            mediaStream.path = stream.path
                        }
                    }?.let { streams -> mediaSource.mediaStreams = streams }
                }
            }?.let { sources -> model.mediaSources = sources }
        }
    }
}
