/*
 * Translates playback options between three forms: query parameters on iplay links, Intent extras
 * and the player's Source. extract reads iplay.* parameters from an ordered list of URIs and
 * strips those parameters from the playable URL. For single settings the first non-blank value
 * wins, while header pairs are collected from every URI. fillIntent writes the result into extras,
 * fromIntentExtras reads them back, and toPlayerSource builds the media list and HTTP option.
 * Opaque URIs are read by re-parsing the part after '?' under a placeholder http URI, because the
 * query getters of android.net.Uri work only on hierarchical URIs.
 */
package top.bravelix.app.iplay.ex

import android.content.Intent
import android.net.Uri
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.player.media.AudioHttpMedia
import top.bravelix.app.iplay.view.player.media.DanmukuHttpMedia
import top.bravelix.app.iplay.view.player.media.SubtitleHttpMedia
import top.bravelix.app.iplay.view.player.media.VideoHttpMedia
import top.bravelix.app.iplay.view.player.option.HttpOption
import top.bravelix.app.iplay.view.video.PlayerSourceModel

// Reads the list as name/value pairs; incomplete or blank pairs are skipped.
internal fun List<String>.toHeaderMap(): Map<String, String> {
    return asSequence()
        .chunked(2)
        .filter { pair -> pair.size == 2 && pair[0].isNotBlank() && pair[1].isNotBlank() }
        .associate { pair -> pair[0] to pair[1] }
}

object IPlayPlaybackQueryUtil {
    /**
     * Any name starting with one of these prefixes counts as a playback parameter and is removed
     * from the playable URL by withoutIPlayPlaybackParameters.
     */
    private const val IPLAY_HTTP_HEADER_QUERY_PREFIX = "iplay.http."
    private const val IPLAY_WINDOW_QUERY_PREFIX = "iplay.window."
    private const val IPLAY_AUDIO_QUERY_PREFIX = "iplay.audio."
    /**
     * The public EXTRA_ names are the Intent extra keys shared by fillIntent and fromIntentExtras.
     * The URL, name, lang and kernel keys are the same strings as the matching query parameter
     * names.
     */
    const val EXTRA_AUDIO_URL = "iplay.audio.url"

    private const val IPLAY_SUBTITLE_QUERY_PREFIX = "iplay.subtitle."
    const val EXTRA_SUBTITLE_URL = "iplay.subtitle.url"
    const val EXTRA_SUBTITLE_NAME = "iplay.subtitle.name"
    const val EXTRA_SUBTITLE_LANG = "iplay.subtitle.lang"

    private const val IPLAY_COMMENT_QUERY_PREFIX = "iplay.comment."
    const val EXTRA_COMMENT_URL = "iplay.comment.url"
    const val EXTRA_COMMENT_NAME = "iplay.comment.name"
    const val EXTRA_COMMENT_LANG = "iplay.comment.lang"

    private const val IPLAY_KERNEL_QUERY_PREFIX = "iplay.kernel."
    const val EXTRA_KERNEL_TYPE = "iplay.kernel.type"
    const val EXTRA_COMMENT_HEADERS = "iplay.comment.headers"

    /**
     * fillIntent always sets this to true, and nothing here reads it back.
     */
    private const val EXTRA_SCHEMA_DIRECT_LAUNCH = "iplay_schema_direct_launch"

    /**
     * Builds medias in the fixed order video, audio, subtitle, danmaku, each only when a non-blank
     * URL is found. It adds one HttpOption when headers are present.
     */
    @JvmStatic
    fun toPlayerSource(
        videoUrl: String,
        audioUrl: String? = null,
        headers: Map<String, String> = emptyMap(),
        sources: List<PlayerSourceModel> = emptyList(),
    ): Source {
        val medias = mutableListOf<Source.Media>()
        // A Video entry in sources takes precedence over videoUrl. videoUrl is used only when no
        // Video source has a non-blank URL, and if both are blank there is no video media.
        sources
            .firstOrNull { it.type == PlayerSourceModel.PlayerSourceType.Video }
            ?.url
            ?.takeIf { it.isNotBlank() }
            ?.let { VideoHttpMedia.of(it).also(medias::add) }
            ?: videoUrl.takeIf { it.isNotBlank() }
                ?.let { VideoHttpMedia.of(it).also(medias::add) }

        // Audio follows the same rule, with audioUrl as the fallback.
        sources
            .firstOrNull { it.type == PlayerSourceModel.PlayerSourceType.Audio }
            ?.url
            ?.takeIf { it.isNotBlank() }
            ?.let { AudioHttpMedia.of(it).also(medias::add) }
            ?: audioUrl?.takeIf { it.isNotBlank() }
                ?.let { AudioHttpMedia.of(it).also(medias::add) }

        // Subtitle and danmaku have no fallback parameter; only the first source of each type is
        // considered.
        sources
            .firstOrNull { it.type == PlayerSourceModel.PlayerSourceType.Subtitle }
            ?.url
            ?.takeIf { it.isNotBlank() }
            ?.let(SubtitleHttpMedia::of)
            ?.also(medias::add)

        sources
            .firstOrNull { it.type == PlayerSourceModel.PlayerSourceType.Danmaku }
            ?.url
            ?.takeIf { it.isNotBlank() }
            ?.let(DanmukuHttpMedia::of)
            ?.also(medias::add)

        val options = mutableListOf<Source.Option>()
        // An empty map adds no option, so the Source then carries no HTTP option at all.
        if (headers.isNotEmpty()) {
            options.add(HttpOption.of(headers))
        }

        return Source.builder()
            .medias(medias.toList())
            .options(options.toList())
            .build()
    }

    /**
     * Writes only non-blank values, so fromIntentExtras finds no extra for anything unset. Headers
     * travel as a String array of alternating names and values.
     */
    fun fillIntent(
        intent: Intent,
        options: IPlayPlaybackQueryOptions,
    ) {
        intent.data = options.url
        if (options.headers.isNotEmpty()) {
            intent.putExtra("headers", options.headers.toTypedArray())
        }
        if (options.danmakuHeaders.isNotEmpty()) {
            intent.putExtra(EXTRA_COMMENT_HEADERS, options.danmakuHeaders.toTypedArray())
        }
        options.windowTitle
            ?.takeIf { it.isNotBlank() }
            ?.let { intent.putExtra("title", it) }
        // The kernel is written under both keys; fromIntentExtras reads EXTRA_KERNEL_TYPE first
        // and falls back to player_kernel.
        options.kernelType?.let { kernel ->
            intent.putExtra(EXTRA_KERNEL_TYPE, kernel.name)
            intent.putExtra("player_kernel", kernel.name)
        }
        options.audioUrl
            ?.takeIf { it.isNotBlank() }
            ?.let { intent.putExtra(EXTRA_AUDIO_URL, it) }
        // Name and language are written only together with a non-blank URL. Source ids are not
        // written, and fromIntentExtras sets each id to its URL.
        options.subtitle?.let { subtitle ->
            subtitle.url
                ?.takeIf { it.isNotBlank() }
                ?.let { url ->
                    intent.putExtra(EXTRA_SUBTITLE_URL, url)
                    subtitle.name
                        ?.takeIf { it.isNotBlank() }
                        ?.let { intent.putExtra(EXTRA_SUBTITLE_NAME, it) }
                    subtitle.value
                        ?.takeIf { it.isNotBlank() }
                        ?.let { intent.putExtra(EXTRA_SUBTITLE_LANG, it) }
                }
        }
        options.comment?.let { commentSource ->
            commentSource.url
                ?.takeIf { it.isNotBlank() }
                ?.let { url ->
                    intent.putExtra(EXTRA_COMMENT_URL, url)
                    commentSource.name
                        ?.takeIf { it.isNotBlank() }
                        ?.let { intent.putExtra(EXTRA_COMMENT_NAME, it) }
                    commentSource.value
                        ?.takeIf { it.isNotBlank() }
                        ?.let { intent.putExtra(EXTRA_COMMENT_LANG, it) }
                }
        }
        intent.putExtra(EXTRA_SCHEMA_DIRECT_LAUNCH, true)
    }

    fun applyToIntent(
        intent: Intent,
        options: IPlayPlaybackQueryOptions,
    ) {
        fillIntent(intent, options)
    }

    /**
     * Returns null when none of the audio, subtitle or comment URLs, title, headers or kernel are
     * present, so an intent that carries only data yields no options.
     */
    fun fromIntentExtras(intent: Intent): IPlayPlaybackQueryOptions? {
        val audioUrl = intent.getStringExtra(EXTRA_AUDIO_URL)
        val subtitleUrl = intent.getStringExtra(EXTRA_SUBTITLE_URL)
        val commentUrl = intent.getStringExtra(EXTRA_COMMENT_URL)
        val windowTitle = intent.getStringExtra("title")
        val headers = intent.getStringArrayExtra("headers")?.toList().orEmpty()
        val danmakuHeaders = intent.getStringArrayExtra(EXTRA_COMMENT_HEADERS)?.toList().orEmpty()
        val kernelType =
            toPlayerKernelType(intent.getStringExtra(EXTRA_KERNEL_TYPE))
                ?: toPlayerKernelType(intent.getStringExtra("player_kernel"))

        if (audioUrl.isNullOrBlank() &&
            subtitleUrl.isNullOrBlank() &&
            commentUrl.isNullOrBlank() &&
            windowTitle.isNullOrBlank() &&
            headers.isEmpty() &&
            danmakuHeaders.isEmpty() &&
            kernelType == null
        ) {
            return null
        }

        // Each source is built only from a non-blank URL and uses that URL as its id.
        val sources =
            buildList {
                audioUrl
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        add(
                            PlayerSourceModel
                                .builder()
                                .type(PlayerSourceModel.PlayerSourceType.Audio)
                                .url(it)
                                .id(it)
                                .build(),
                        )
                    }
                subtitleUrl
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        add(
                            PlayerSourceModel
                                .builder()
                                .type(PlayerSourceModel.PlayerSourceType.Subtitle)
                                .url(it)
                                .id(it)
                                .name(intent.getStringExtra(EXTRA_SUBTITLE_NAME))
                                .value(intent.getStringExtra(EXTRA_SUBTITLE_LANG))
                                .build(),
                        )
                    }
                commentUrl
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        add(
                            PlayerSourceModel
                                .builder()
                                .type(PlayerSourceModel.PlayerSourceType.Danmaku)
                                .url(it)
                                .id(it)
                                .name(intent.getStringExtra(EXTRA_COMMENT_NAME))
                                .value(intent.getStringExtra(EXTRA_COMMENT_LANG))
                                .build(),
                        )
                    }
            }

        // Without intent data the URL becomes Uri.EMPTY rather than null.
        return IPlayPlaybackQueryOptions(
            url = intent.data ?: Uri.EMPTY,
            headers = headers,
            danmakuHeaders = danmakuHeaders,
            windowTitle = windowTitle,
            kernelType = kernelType,
            sources = sources,
        )
    }

    fun extract(uri: Uri): IPlayPlaybackQueryOptions = extract(uri, uri)

    fun extract(
        playableUri: Uri,
        vararg optionUris: Uri,
    ): IPlayPlaybackQueryOptions {
        // With no option URIs the playable URI is used on its own; distinctBy on the string form
        // then collapses it to a single entry.
        val extraOptionUris = optionUris.toList().ifEmpty { listOf(playableUri) }
        val orderedUris =
            (extraOptionUris + playableUri)
                .distinctBy { it.toString() }
        // An explicit iplay.video.url parameter replaces the playable URI entirely and is parsed
        // as given, with no normalization or stripping.
        val explicitPlayableUrl = firstQueryParameter(orderedUris, "iplay.video.url")
        val selectedUrl =
            if (!explicitPlayableUrl.isNullOrBlank()) {
                Uri.parse(explicitPlayableUrl)
            } else {
                normalizePlayableUri(playableUri).withoutIPlayPlaybackParameters()
            }

        val sources =
            buildList {
                // Sources are added in audio, subtitle, danmaku order, each only when its url
                // parameter is present.
                makeSource(orderedUris, IPLAY_AUDIO_QUERY_PREFIX, PlayerSourceModel.PlayerSourceType.Audio)
                    ?.let(::add)
                makeSource(orderedUris, IPLAY_SUBTITLE_QUERY_PREFIX, PlayerSourceModel.PlayerSourceType.Subtitle)
                    ?.let(::add)
                makeSource(orderedUris, IPLAY_COMMENT_QUERY_PREFIX, PlayerSourceModel.PlayerSourceType.Danmaku)
                    ?.let(::add)
            }

        return IPlayPlaybackQueryOptions(
            url = selectedUrl,
            headers = toIPlayHttpHeaders(orderedUris),
            danmakuHeaders = toIPlayCommentHttpHeaders(orderedUris),
            windowTitle = firstQueryParameter(orderedUris, "iplay.window.title"),
            kernelType = toPlayerKernelType(firstQueryParameter(orderedUris, "iplay.kernel.type")),
            sources = sources,
        )
    }

    /**
     * Works on the raw string. It splits at the first '?' and drops each &-separated entry whose
     * name before '=' has an iplay playback prefix; the other entries keep their order and
     * encoding. Opaque URIs and URIs without a query are returned as they are.
     */
    fun Uri.withoutIPlayPlaybackParameters(): Uri {
        if (!isHierarchical) {
            return this
        }
        val raw = toString()
        val queryIndex = raw.indexOf('?')
        if (queryIndex == -1) {
            return this
        }

        val baseUrl = raw.substring(0, queryIndex)
        val query = raw.substring(queryIndex + 1)
        val retainedQuery =
            query
                .split("&")
                .filter { entry ->
                    val name = entry.split("=", limit = 2)[0]
                    !isIPlayPlaybackParameter(name)
                }.joinToString("&")
        return Uri.parse(if (retainedQuery.isNotEmpty()) "$baseUrl?$retainedQuery" else baseUrl)
    }

    /**
     * Only the iplay and iplays schemes are changed, checked without regard to case; other
     * schemes, and URIs without a scheme, pass through.
     */
    private fun normalizePlayableUri(uri: Uri): Uri {
        val scheme = uri.scheme ?: return uri
        if (!scheme.equals("iplay", ignoreCase = true) && !scheme.equals("iplays", ignoreCase = true)) {
            return uri
        }
        if (uri.isOpaque) {
            val schemeSpecificPart = uri.schemeSpecificPart.orEmpty()
            if (schemeSpecificPart.startsWith("http://") || schemeSpecificPart.startsWith("https://")) {
                return Uri.parse(schemeSpecificPart)
            }
        }
        // Links with these hosts are left unchanged, scheme included.
        when (uri.host.orEmpty().lowercase()) {
            "open", "play", "drive", "media", "route", "trakt" -> return uri
        }

        val rawUrl =
            uri
                .toString()
                .replaceFirst(Regex("^iplays://"), "https://")
                .replaceFirst(Regex("^iplay://"), "http://")
                .replaceFirst(Regex("^iplays:"), "")
                .replaceFirst(Regex("^iplay:"), "")
        return Uri.parse(rawUrl)
    }

    private fun toIPlayHttpHeaders(uris: List<Uri>): List<String> =
        uris
            .asSequence()
            .flatMap { uri ->
                val queryUri =
                    when {
                        uri.isHierarchical -> uri
                        else -> {
                            val schemeSpecificPart = uri.schemeSpecificPart.orEmpty()
                            if (schemeSpecificPart.contains('?')) {
                                // An opaque URI with a query is re-parsed under a placeholder http
                                // authority so the query getters can run. An opaque URI without
                                // '?' contributes nothing.
                                Uri.parse("http://dummy?${schemeSpecificPart.substringAfter('?')}")
                            } else {
                                null
                            }
                        }
                    } ?: return@flatMap emptySequence<String>()

                // Pairs from different URIs are not merged here. If a header name repeats,
                // toHeaderMap later keeps the last pair, which comes from the later URI.
                queryUri.queryParameterNames
                    .asSequence()
                    .filter { it.startsWith(IPLAY_HTTP_HEADER_QUERY_PREFIX) }
                    .flatMap { key ->
                        val headerName = key.removePrefix(IPLAY_HTTP_HEADER_QUERY_PREFIX)
                        queryUri
                            .getQueryParameters(key)
                            .asSequence()
                            .flatMap { value -> sequenceOf(headerName, value) }
                    }
            }.toList()

    /**
     * Runs the same scan as toIPlayHttpHeaders, but for the iplay.comment.http. prefix. These
     * names do not start with iplay.http., so the two lists never share a key.
     */
    private fun toIPlayCommentHttpHeaders(uris: List<Uri>): List<String> =
        uris
            .asSequence()
            .flatMap { uri ->
                val queryUri =
                    when {
                        uri.isHierarchical -> uri
                        else -> {
                            val schemeSpecificPart = uri.schemeSpecificPart.orEmpty()
                            if (schemeSpecificPart.contains('?')) {
                                Uri.parse("http://dummy?${schemeSpecificPart.substringAfter('?')}")
                            } else {
                                null
                            }
                        }
                    } ?: return@flatMap emptySequence<String>()

                queryUri.queryParameterNames
                    .asSequence()
                    .filter { it.startsWith(IPLAY_COMMENT_QUERY_PREFIX + "http.") }
                    .flatMap { key ->
                        val headerName = key.removePrefix(IPLAY_COMMENT_QUERY_PREFIX + "http.")
                        queryUri
                            .getQueryParameters(key)
                            .asSequence()
                            .flatMap { value -> sequenceOf(headerName, value) }
                    }
            }.toList()

    /**
     * Returns the first non-blank value, trying URIs in list order; within one URI,
     * getQueryParameter gives the first occurrence of the key. A blank value counts as absent, so
     * a later URI can still supply the key.
     */
    private fun firstQueryParameter(
        uris: List<Uri>,
        key: String,
    ): String? =
        uris
            .asSequence()
            .mapNotNull { uri ->
                when {
                    uri.isHierarchical -> {
                        uri.getQueryParameter(key)?.takeIf { it.isNotBlank() }
                    }

                    else -> {
                        val schemeSpecificPart = uri.schemeSpecificPart.orEmpty()
                        if (schemeSpecificPart.contains('?')) {
                            val queryUri = Uri.parse("http://dummy?${schemeSpecificPart.substringAfter('?')}")
                            queryUri.getQueryParameter(key)?.takeIf { it.isNotBlank() }
                        } else {
                            null
                        }
                    }
                }
            }.firstOrNull()

    private fun makeSource(
        uris: List<Uri>,
        prefix: String,
        type: PlayerSourceModel.PlayerSourceType,
    ): PlayerSourceModel? {
        val url = firstQueryParameter(uris, "${prefix}url") ?: return null
        return PlayerSourceModel
            .builder()
            .type(type)
            .url(url)
            .id(firstQueryParameter(uris, "${prefix}id") ?: url)
            .name(firstQueryParameter(uris, "${prefix}name"))
            .value(firstQueryParameter(uris, "${prefix}lang") ?: firstQueryParameter(uris, "${prefix}value"))
            .build()
    }

    /**
     * A null value yields null, which lets fromIntentExtras chain a second key with ?:.
     */
    private fun toPlayerKernelType(value: String?): PlayerKernelType? =
        when (value?.trim()?.lowercase()) {
            "" -> PlayerKernelType.MPV
            "" -> PlayerKernelType.EXO
            "" -> PlayerKernelType.VLC
            else -> null
        }

    /**
     * Plain prefix checks on the parameter name; iplay.comment. also covers the
     * iplay.comment.http. header parameters.
     */
    private fun isIPlayPlaybackParameter(name: String): Boolean =
        name.startsWith(IPLAY_HTTP_HEADER_QUERY_PREFIX) ||
            name.startsWith(IPLAY_WINDOW_QUERY_PREFIX) ||
            name.startsWith(IPLAY_AUDIO_QUERY_PREFIX) ||
            name.startsWith(IPLAY_SUBTITLE_QUERY_PREFIX) ||
            name.startsWith(IPLAY_COMMENT_QUERY_PREFIX) ||
            name.startsWith(IPLAY_KERNEL_QUERY_PREFIX)
}
