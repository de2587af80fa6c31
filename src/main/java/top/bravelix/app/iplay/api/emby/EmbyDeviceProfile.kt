/*
 * Describes what a client can play as a Moshi-serializable object, with each field written under
 * the PascalCase JSON key in its @Json annotation. The companion object holds the default lists,
 * and the constructor defaults call those getters. Each new instance therefore gets its own lists
 * unless the caller passes a replacement or uses copy(). Container profiles are the only list that
 * defaults to empty. Codec and container sets are stored as comma-separated strings in a single
 * field, not as lists.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter falls back to the Kotlin default when a key is missing from parsed JSON.
 * Both static and streaming bitrate caps default to 140,000,000, and music transcoding defaults to
 * 192,000. All fields are non-null, so a codegen adapter rejects an explicit JSON null instead of
 * falling back to the default. Passing a list, even an empty one, replaces the default entirely
 * rather than merging with it.
 */
@JsonClass(generateAdapter = true)
data class EmbyDeviceProfile(
    @Json(name = "MaxStaticBitrate")
    val maxStaticBitrate: Long = 140_000_000,
    @Json(name = "MaxStreamingBitrate")
    val maxStreamingBitrate: Long = 140_000_000,
    @Json(name = "MusicStreamingTranscodingBitrate")
    val musicStreamingTranscodingBitrate: Long = 192_000,
    @Json(name = "DirectPlayProfiles")
    val directPlayProfiles: List<EmbyDirectPlayProfile> = defaultDirectPlayProfiles,
    @Json(name = "TranscodingProfiles")
    val transcodingProfiles: List<EmbyTranscodingProfile> = defaultTranscodingProfiles,
    @Json(name = "ContainerProfiles")
    val containerProfiles: List<EmbyContainerProfile> = emptyList(),
    @Json(name = "CodecProfiles")
    val codecProfiles: List<EmbyCodecProfile> = defaultCodecProfiles,
    @Json(name = "SubtitleProfiles")
    val subtitleProfiles: List<EmbySubtitleProfile> = defaultSubtitleProfiles,
    @Json(name = "ResponseProfiles")
    val responseProfiles: List<EmbyResponseProfile> = defaultResponseProfiles
) {
    // Each getter builds a new list on every access.
    companion object {
        /**
         * Fifteen entries, split between Video and Audio by type. The same container name can
         * therefore appear under both: "mp4" is listed as Video (with m4v) and again as Audio
         * limited to aac. The mp4/m4v and mkv video entries share the widest codec sets, while flv
         * and mov accept only h264 video. Entries that omit audioCodec or videoCodec leave them at
         * the constructor default of EmbyDirectPlayProfile. Examples are opus, flac, webma/webm
         * and ogg, which set only container and type. The "mp3" container appears in two audio
         * entries, one paired with the mp3 codec and one with mp2.
         */
        val defaultDirectPlayProfiles: List<EmbyDirectPlayProfile>
            get() = listOf(
                EmbyDirectPlayProfile(
                    container = "mp4,m4v",
                    type = "Video",
                    videoCodec = "h264,h265,hevc,vp8,vp9",
                    audioCodec = "mp3,aac,opus,flac,vorbis"
                ),
                EmbyDirectPlayProfile(
                    container = "mkv",
                    type = "Video",
                    videoCodec = "h264,h265,hevc,vp8,vp9",
                    audioCodec = "mp3,aac,opus,flac,vorbis"
                ),
                EmbyDirectPlayProfile(
                    container = "flv",
                    type = "Video",
                    videoCodec = "h264",
                    audioCodec = "aac,mp3"
                ),
                EmbyDirectPlayProfile(
                    container = "mov",
                    type = "Video",
                    videoCodec = "h264",
                    audioCodec = "mp3,aac,opus,flac,vorbis"
                ),
                EmbyDirectPlayProfile(
                    container = "opus",
                    type = "Audio"
                ),
                EmbyDirectPlayProfile(
                    container = "mp3",
                    type = "Audio",
                    audioCodec = "mp3"
                ),
                EmbyDirectPlayProfile(
                    container = "mp2,mp3",
                    type = "Audio",
                    audioCodec = "mp2"
                ),
                EmbyDirectPlayProfile(
                    container = "aac",
                    type = "Audio",
                    audioCodec = "aac"
                ),
                EmbyDirectPlayProfile(
                    container = "m4a",
                    type = "Audio",
                    audioCodec = "aac"
                ),
                EmbyDirectPlayProfile(
                    container = "mp4",
                    type = "Audio",
                    audioCodec = "aac"
                ),
                EmbyDirectPlayProfile(
                    container = "flac",
                    type = "Audio"
                ),
                EmbyDirectPlayProfile(
                    container = "webma,webm",
                    type = "Audio"
                ),
                EmbyDirectPlayProfile(
                    container = "wav",
                    type = "Audio",
                    audioCodec = "PCM_S16LE,PCM_S24LE"
                ),
                EmbyDirectPlayProfile(
                    container = "ogg",
                    type = "Audio"
                ),
                EmbyDirectPlayProfile(
                    container = "webm",
                    type = "Video",
                    audioCodec = "vorbis,opus",
                    videoCodec = "VP8,VP9"
                )
            )

        /**
         * Thirteen entries, nine audio and four video. Each of aac, mp3, opus and wav has one
         * Streaming and one Static entry over http, and aac has an extra Streaming entry over hls.
         * Only the two hls entries set maxAudioChannels to "2", a string rather than a number, and
         * breakOnNonKeyFrames to true. The m4s,ts hls video entry sets no audioCodec. Its
         * manifestSubtitles value "vtt" matches the vtt subtitle profile with method Hls below.
         * Only the Static mkv entry sets copyTimestamps.
         */
        val defaultTranscodingProfiles: List<EmbyTranscodingProfile>
            get() = listOf(
                EmbyTranscodingProfile(
                    container = "aac",
                    type = "Audio",
                    audioCodec = "aac",
                    context = "Streaming",
                    protocol = "hls",
                    maxAudioChannels = "2",
                    breakOnNonKeyFrames = true
                ),
                EmbyTranscodingProfile(
                    container = "aac",
                    type = "Audio",
                    audioCodec = "aac",
                    context = "Streaming",
                    protocol = "http",
                ),
                EmbyTranscodingProfile(
                    container = "mp3",
                    type = "Audio",
                    audioCodec = "mp3",
                    context = "Streaming",
                    protocol = "http",
                ),
                EmbyTranscodingProfile(
                    container = "opus",
                    type = "Audio",
                    audioCodec = "opus",
                    context = "Streaming",
                    protocol = "http",
                ),
                EmbyTranscodingProfile(
                    container = "wav",
                    type = "Audio",
                    audioCodec = "wav",
                    context = "Streaming",
                    protocol = "http",
                ),
                EmbyTranscodingProfile(
                    container = "opus",
                    type = "Audio",
                    audioCodec = "opus",
                    context = "Static",
                    protocol = "http",
                ),
                EmbyTranscodingProfile(
                    container = "mp3",
                    type = "Audio",
                    audioCodec = "mp3",
                    context = "Static",
                    protocol = "http",
                ),
                EmbyTranscodingProfile(
                    container = "aac",
                    type = "Audio",
                    audioCodec = "aac",
                    context = "Static",
                    protocol = "http",
                ),
                EmbyTranscodingProfile(
                    container = "wav",
                    type = "Audio",
                    audioCodec = "wav",
                    context = "Static",
                    protocol = "http",
                ),
                EmbyTranscodingProfile(
                    container = "mkv",
                    type = "Video",
                    audioCodec = "mp3,aac,opus,flac,vorbis",
                    context = "Static",
                    protocol = "http",
                    videoCodec = "h264,h265,hevc,vp8,vp9",
                    copyTimestamps = true
                ),
                EmbyTranscodingProfile(
                    container = "m4s,ts",
                    type = "Video",
                    videoCodec = "h264,h265,hevc",
                    context = "Streaming",
                    protocol = "hls",
                    maxAudioChannels = "2",
                    breakOnNonKeyFrames = true,
                    manifestSubtitles = "vtt"
                ),
                EmbyTranscodingProfile(
                    container = "webm",
                    type = "Video",
                    audioCodec = "vorbis",
                    context = "Streaming",
                    protocol = "http",
                    videoCodec = "vpx",
                ),
                EmbyTranscodingProfile(
                    container = "mp4",
                    type = "Video",
                    audioCodec = "mp3,aac,opus,flac,vorbis",
                    context = "Static",
                    protocol = "http",
                    videoCodec = "h264"
                )
            )

        /**
         * Four profiles, and every condition has isRequired = false. Each value is a string, even
         * numeric or boolean ones such as "62" and "false", because the field is compared as text
         * here. The two VideoAudio profiles carry the same IsSecondaryAudio = "false" condition.
         * One is limited to aac and the other names no codec, leaving codec at the constructor
         * default of EmbyCodecProfile. The h264 profile pairs an EqualsAny list with a
         * LessThanEqual bound on VideoLevel. The hevc profile only checks VideoCodecTag.
         */
        val defaultCodecProfiles: List<EmbyCodecProfile>
            get() = listOf(
                EmbyCodecProfile(
                    type = "VideoAudio",
                    codec = "aac",
                    conditions = listOf(
                        EmbyCondition(
                            condition = "Equals",
                            property = "IsSecondaryAudio",
                            value = "false",
                            isRequired = false
                        )
                    )
                ),
                EmbyCodecProfile(
                    type = "VideoAudio",
                    conditions = listOf(
                        EmbyCondition(
                            condition = "Equals",
                            property = "IsSecondaryAudio",
                            value = "false",
                            isRequired = false
                        )
                    )
                ),
                EmbyCodecProfile(
                    type = "Video",
                    codec = "h264",
                    conditions = listOf(
                        EmbyCondition(
                            condition = "EqualsAny",
                            property = "VideoProfile",
                            value = "high|main|baseline|constrained baseline|high 10",
                            isRequired = false
                        ),
                        EmbyCondition(
                            condition = "LessThanEqual",
                            property = "VideoLevel",
                            value = "62",
                            isRequired = false
                        )
                    )
                ),
                EmbyCodecProfile(
                    type = "Video",
                    codec = "hevc",
                    conditions = listOf(
                        EmbyCondition(
                            condition = "EqualsAny",
                            property = "VideoCodecTag",
                            value = "hvc1",
                            isRequired = false
                        )
                    )
                )
            )

        /**
         * Six profiles in total. vtt appears twice, once delivered through Hls and once as
         * External. The two closed-caption formats eia_608 and eia_708 use VideoSideData and are
         * the only entries that set protocol, both to "hls". ass and ssa are accepted only as
         * External.
         */
        val defaultSubtitleProfiles: List<EmbySubtitleProfile>
            get() = listOf(
                EmbySubtitleProfile(
                    format = "vtt",
                    method = "Hls"
                ),
                EmbySubtitleProfile(
                    format = "eia_608",
                    method = "VideoSideData",
                    protocol = "hls"
                ),
                EmbySubtitleProfile(
                    format = "eia_708",
                    method = "VideoSideData",
                    protocol = "hls"
                ),
                EmbySubtitleProfile(
                    format = "vtt",
                    method = "External"
                ),
                EmbySubtitleProfile(
                    format = "ass",
                    method = "External"
                ),
                EmbySubtitleProfile(
                    format = "ssa",
                    method = "External"
                )
            )

        /**
         * A single mapping that labels Video in an m4v container with the MIME type video/mp4. m4v
         * also appears in the first direct-play entry alongside mp4.
         */
        val defaultResponseProfiles: List<EmbyResponseProfile>
            get() = listOf(
                EmbyResponseProfile(
                    type = "Video",
                    container = "m4v",
                    mimeType = "video/mp4"
                )
            )
    }
}
