package top.bravelix.app.iplay.api.pagesource

import android.net.Uri
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import top.bravelix.app.iplay.api.emby.EmbyMediaSource
import top.bravelix.app.iplay.api.emby.EmbyMediaStream
import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel

@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourcePlaybackResult(
    @JsonProperty("id") var id: String? = null,
    @JsonProperty("title") var title: String? = null,
    @JsonProperty("videoUrl") var videoUrl: String = "",
    @JsonProperty("audioUrl") var audioUrl: String? = null,
    @JsonProperty("danmakuUrl") var danmakuUrl: String? = null,
    @JsonProperty("commentUrl") var commentUrl: String? = null,
    @JsonProperty("container") var container: String? = null,
    @JsonProperty("refererUrl") var refererUrl: String? = null,
    @JsonProperty("headers") var headers: Map<String, String>? = null,
    @JsonProperty("subtitles") var subtitles: List<PageSourceSubtitle>? = null
) {

    fun toPlaybackModel(mediaId: String): EmbyPlaybackModel {
        val streams = mutableListOf<EmbyMediaStream>()
        val normalizedVideoUrl = playbackUrlWithoutIPlayParams(normalizePlaybackUrl(videoUrl))
        val normalizedAudioUrl = audioUrl
            ?.takeIf { it.isNotBlank() }
            ?.let { playbackUrlWithoutIPlayParams(normalizePlaybackUrl(it)) }
        // This reads the raw videoUrl, because the normalized copy no longer has its iplay.http.*
        // parameters.
        val playbackHeaders = playbackHeaders(videoUrl)
        val headers = mutableMapOf<String, String>()
        // Headers from the URL go in first, so a key in this.headers replaces them; keys are
        // compared case-sensitively, so "referer" and "Referer" both survive.
        playbackHeaders.forEach { (key, value) -> headers[key] = value }
        this.headers?.forEach { (key, value) -> headers[key] = value }

        // Subtitle streams
        subtitles?.forEach { subtitle ->
            streams.add(
                EmbyMediaStream(
                    null,
                    subtitle.language,
                    subtitle.title,
                    subtitle.language,
                    null,
                    false,
                    false,
                    false,
                    "Subtitle",
                    "External",
                    subtitle.url,
                    true,
                    subtitle.url
                )
            )
        }

        // Audio stream (if separate)
        if (normalizedAudioUrl != null) {
            // A separate audio stream is added only when audioUrl is non-null and non-blank.
            streams.add(
                EmbyMediaStream(
                    null,
                    null,
                    "Audio",
                    null,
                    null,
                    false,
                    false,
                    false,
                    "Audio",
                    "External",
                    normalizedAudioUrl,
                    true,
                    normalizedAudioUrl
                )
            )
        }

        val videoUrlWithParams = Uri.parse("iplay://media/meta")
            .buildUpon()
            .apply {
                appendQueryParameter("iplay.video.url", normalizedVideoUrl)
                // Every merged header becomes an "iplay.http.<name>" parameter.
                headers.forEach { (key, value) -> appendQueryParameter("iplay.http.$key", value) }
                // An explicit Referer header takes precedence over refererUrl
                refererUrl?.takeIf { it.isNotBlank() }?.let { referer ->
                    if (headers.keys.none { it.equals("Referer", ignoreCase = true) }) {
                        // refererUrl is added only when no header named Referer exists, in any
                        // letter case.
                        appendQueryParameter("iplay.http.Referer", referer)
                    }
                }
                normalizedAudioUrl?.let {
                    appendQueryParameter("iplay.audio.url", it)
                }
                (danmakuUrl ?: commentUrl)?.takeIf { it.isNotBlank() }?.let {
                    appendQueryParameter("iplay.comment.url", it)
                }
                // Only the first subtitle is put into the URI; the others exist only as streams.
                subtitles?.firstOrNull()?.let { subtitle ->
                    subtitle.url?.takeIf { it.isNotBlank() }?.let {
                        appendQueryParameter("iplay.subtitle.url", it)
                    }
                    subtitle.language?.takeIf { it.isNotBlank() }?.let {
                        appendQueryParameter("iplay.subtitle.lang", it)
                    }
                    subtitle.title?.takeIf { it.isNotBlank() }?.let {
                        appendQueryParameter("iplay.subtitle.name", it)
                    }
                }
            }
            .build()
            .toString()
        log.debug("Final video url: {}", videoUrlWithParams)

        // A null id falls back to mediaId, both here and in the model id.
        val mediaSource = EmbyMediaSource(
            this.id ?: mediaId,
            container,
            this.title,
            videoUrlWithParams,
            videoUrlWithParams,
            null,
            streams
        )

        return EmbyPlaybackModel(
            "page-source-${this.id ?: mediaId}",
            listOf(mediaSource)
        )
    }

    private fun normalizePlaybackUrl(url: String): String {
        return when {
            url.startsWith("iplays://", ignoreCase = true) -> "https://${url.substring("iplays://".length)}"
            url.startsWith("iplay://", ignoreCase = true) -> "http://${url.substring("iplay://".length)}"
            url.startsWith("iplays:", ignoreCase = true) -> "https:${url.substring("iplays:".length)}"
            url.startsWith("iplay:", ignoreCase = true) -> "http:${url.substring("iplay:".length)}"
            else -> url
        }
    }

    private fun playbackUrlWithoutIPlayParams(url: String): String {
        return try {
            val uri = Uri.parse(url)
            if (!uri.isHierarchical) return url
            // When there is nothing to strip, the input is returned as it is, so it is never
            // rebuilt or re-encoded.
            if (uri.queryParameterNames.none { it.startsWith("iplay.", ignoreCase = true) }) return url

            uri.buildUpon()
                .clearQuery()
                .apply {
                    // The query is rebuilt key by key, and every repeated value of a kept key is
                    // kept.
                    uri.queryParameterNames
                        .filterNot { it.startsWith("iplay.", ignoreCase = true) }
                        .forEach { key ->
                            uri.getQueryParameters(key).forEach { value ->
                                appendQueryParameter(key, value)
                            }
                        }
                }
                .build()
                .toString()
        } catch (_: Exception) {
            // Any parse or build failure returns the URL unchanged.
            url
        }
    }

    private fun playbackHeaders(url: String): Map<String, String> {
        return try {
            val uri = Uri.parse(url)
            // An opaque URI such as "mailto:x" has no query, so it yields no headers.
            if (!uri.isHierarchical) return emptyMap()
            // The prefix matches in any letter case, but the substring keeps the name's own case;
            // only the first value of each parameter is used, and blank values are dropped. For
            // example, "?iplay.http.User-Agent=X&iplay.http.Cookie=" yields {User-Agent=X}.
            uri.queryParameterNames
                .filter { it.startsWith("iplay.http.", ignoreCase = true) }
                .associateBy(
                    { it.substring("iplay.http.".length) },
                    { uri.getQueryParameter(it).orEmpty() }
                )
                .filterValues { it.isNotBlank() }
        } catch (_: Exception) {
            // A parse failure yields no headers instead of an error.
            emptyMap()
        }
    }
}
