/*
 * Talks to the Subdl subtitle service over OkHttp. search builds a query URL from the configured
 * API address and parses the JSON answer with Moshi. download fetches one result's file and saves
 * it under downloadDir. Both calls run on the IO dispatcher and return failures, whether thrown or
 * raised by error(), as a failed Result instead of throwing. The addresses are read from the
 * preferences on each call, so a changed setting applies to the next request.
 */
package top.bravelix.app.iplay.ex.domain.subtitle.repository

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import top.bravelix.app.iplay.ex.domain.subtitle.SubdlSearchResponse
import top.bravelix.app.iplay.ex.domain.subtitle.SubdlSubtitle
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences

/**
 * Subtitle search and download through the Subdl API at the address the subtitle settings give.
 */
class SubdlRepository(
    private val client: OkHttpClient,
    private val preferences: SubtitlesPreferences,
    private val downloadDir: File,
) {
    /**
     * Built once per repository; the reflective Kotlin factory also covers classes without a
     * generated adapter, such as SubdlResult.
     */
    private val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(SubdlSearchResponse::class.java)

    /**
     * languages is sent only when it is not blank, and the page size is always 30 results.
     */
    suspend fun search(apiKey: String, query: String, languages: String = ""): Result<List<SubdlSubtitle>> =
        withContext(Dispatchers.IO) {
            runCatching {
                // toHttpUrl throws on a malformed API address, which runCatching turns into a
                // failed Result.
                val url = preferences.subdlApiUrl.get().toHttpUrl().newBuilder()
                    .addQueryParameter("api_key", apiKey)
                    .addQueryParameter("film_name", query)
                    .apply { if (languages.isNotBlank()) addQueryParameter("languages", languages) }
                    .addQueryParameter("subs_per_page", "30")
                    .build()
                // The whole body is read into a string, and use closes the response afterwards.
                val body = client.newCall(Request.Builder().url(url).build()).execute().use { it.body.string() }
                val response = adapter.fromJson(body) ?: error("Empty answer")
                // A null parse and a false status both fail the Result; the service's own error
                // text is used when it sends one.
                if (!response.status) error(response.error ?: "Search failed")
                // A successful answer without a subtitles list gives an empty list, not a failure.
                response.subtitles.orEmpty()
            }
        }

    /** Downloads the subtitle (a zip is unpacked to its first subtitle file) into the download folder. */
    suspend fun download(subtitle: SubdlSubtitle, apiKey: String): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            val base = preferences.subdlDownloadUrl.get().trimEnd('/')
            val url = if (subtitle.url.startsWith("http")) subtitle.url else base + "/" + subtitle.url.trimStart('/')
            val request = Request.Builder().url(url.toHttpUrl().newBuilder().addQueryParameter("api_key", apiKey).build()).build()
            // Any non-2xx status fails the Result with its code.
            val bytes = client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                response.body.bytes()
            }
            // The default file name is the URL's last path segment, without its query.
            var name = url.substringAfterLast('/').substringBefore('?')
            var content = bytes
            // A zip is detected by its leading "PK" bytes, not by the URL's extension.
            if (bytes.size > 2 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte()) {
                // Entries are scanned in archive order. The first one whose lower-cased extension
                // is in SUBTITLE_EXTENSIONS is taken, and readBytes reads only that entry's data.
                ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                    val entry = generateSequence { zip.nextEntry }
                        .firstOrNull { it.name.substringAfterLast('.').lowercase() in SUBTITLE_EXTENSIONS }
                        ?: error("No subtitle in $name")
                    // Folders inside the archive are dropped, so the file lands directly in
                    // downloadDir.
                    name = entry.name.substringAfterLast('/')
                    content = zip.readBytes()
                }
            }
            downloadDir.mkdirs()
            // A file of the same name is overwritten; the written File is the result.
            File(downloadDir, name).apply { writeBytes(content) }
        }
    }

    private companion object {
        val SUBTITLE_EXTENSIONS = setOf("srt", "ass", "ssa", "vtt", "sub")
    }
}
