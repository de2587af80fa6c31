/*
 * Describes one Emby transcoding target for JSON. Container, type, context and protocol are
 * required, while codecs, audio-channel and segment settings, and the flags are optional and
 * default to null.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * MaxAudioChannels and MinSegments are typed as nullable strings, not numbers.
 */
@JsonClass(generateAdapter = true)
data class EmbyTranscodingProfile(
    @Json(name = "Container") val container: String,
    @Json(name = "Type") val type: String,
    @Json(name = "VideoCodec") val videoCodec: String? = null,
    @Json(name = "Context") val context: String,
    @Json(name = "Protocol") val protocol: String,
    @Json(name = "MaxAudioChannels") val maxAudioChannels: String? = null,
    @Json(name = "MinSegments") val minSegments: String? = null,
    @Json(name = "BreakOnNonKeyFrames") val breakOnNonKeyFrames: Boolean? = null,
    @Json(name = "ManifestSubtitles") val manifestSubtitles: String? = null,
    @Json(name = "AudioCodec") val audioCodec: String? = null,
    @Json(name = "CopyTimestamps") val copyTimestamps: Boolean? = null
)
