package top.bravelix.app.iplay.api.pagesource

import android.content.Context
import android.net.Uri
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.util.UUID
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel
import top.bravelix.app.iplay.api.pagesource.runtime.PageSourceJSBridge
import top.bravelix.app.iplay.api.pagesource.runtime.PageSourceJavaScriptRegister
import top.bravelix.app.iplay.api.pagesource.runtime.PageSourceJavaScriptRuntime
import top.bravelix.app.iplay.common.api.IDataSourceApiSuspend
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel

/**
 * A PageSource site: a JSON descriptor (id, name, script, pages) whose script is run by a
 * JavaScript engine. A source is known by its key, the address of its descriptor file; the site
 * keeps that key as its endpoint's base URL. Loading a source keeps a copy of its descriptor and
 * script in app storage under the source's id, where the site's data source reads and watches it.
 *
 * As a data source, each call runs the handler that the descriptor's page names: the script's
 * global function of that name gets one request object {url, baseUrl, id, keyword, startIndex,
 * limit, ..., credentials} (url is the page's url, resolved against baseUrl, with {name}
 * placeholders filled) and answers the page's result, or a promise of it.
 */
class PageSourceApiRepository(
    private val context: Context,
    private val sourceKey: String,
) : IDataSourceApiSuspend {
    private var site: SiteModel? = null
    private val mutex = Mutex()
    private var loaded: LoadedSource? = null
    private var runtime: PageSourceJavaScriptRuntime? = null
    private var session: PageSourceRuntime.Session? = null
    private var observers: List<SourceFileObserver>? = null
    private var home: PageSourceHomeResult? = null

    @Volatile
    private var stale = false

    override fun setSiteModel(site: SiteModel) {
        this.site = site
    }

    /** The kept files changed: the next call loads the source again (and checks its script). */
    fun invalidateSource() {
        stale = true
    }

    override suspend fun getSiteInfo(): Any {
        val descriptor = mutex.withLock { source() }.descriptor
        return mapOf("id" to descriptor.id, "name" to descriptor.name, "version" to descriptor.version)
    }

    override suspend fun getAlbums(): List<AlbumModel> {
        val albums = call({ it.collections }, emptyMap())?.let { mapper.readValue(it, albumList) }
            ?: home()?.albums.orEmpty()
        return albums.map { it.toAlbumModel() }
    }

    override suspend fun getAlbumLatestMedias(id: String): List<MediaModel> =
        home()?.albumMedias?.get(id)?.map { it.toMediaModel() }
            ?: getMedias(mapOf("ParentId" to id, "StartIndex" to "0", "Limit" to "16"))

    /** Handlers answer pages, not totals: the count is the length of an unlimited first page. */
    override suspend fun getMediasCount(query: Map<String, String?>): Int =
        getMedias(query + mapOf("StartIndex" to "0", "Limit" to Int.MAX_VALUE.toString())).size

    /** Favourites, a search or a collection's items, as the query's Filters, SearchTerm or ParentId say. */
    override suspend fun getMedias(query: Map<String, String?>): List<MediaModel> {
        val params = mapOf(
            "id" to query["ParentId"],
            "keyword" to query["SearchTerm"],
            "startIndex" to (query["StartIndex"]?.toIntOrNull() ?: 0),
            "limit" to (query["Limit"]?.toIntOrNull() ?: preferedPageSize()),
        )
        val select: (PageSourcePages) -> PageSourcePage? = when {
            query["Filters"]?.contains("IsFavorite") == true -> { pages -> pages.favorites }
            !query["SearchTerm"].isNullOrBlank() -> { pages -> pages.search }
            !query["ParentId"].isNullOrBlank() -> { pages -> pages.collectionItems }
            else -> return home()?.recommendations.orEmpty().map { it.toMediaModel() }
        }
        return mediaList(call(select, params))
    }

    override suspend fun getAllMedias(query: Map<String, String?>): Any = getMedias(query)

    override suspend fun getSeasons(seriesId: String): Any =
        mediaList(call({ it.seasons }, mapOf("id" to seriesId, "seriesId" to seriesId)))

    override suspend fun getEpisodes(seriesId: String, seasonId: String): Any =
        mediaList(call({ it.episodes }, mapOf("id" to seasonId, "seriesId" to seriesId, "seasonId" to seasonId)))

    override suspend fun getPlayback(id: String): EmbyPlaybackModel? =
        call({ it.playback }, mapOf("id" to id))
            ?.let { mapper.readValue(it, PageSourcePlaybackResult::class.java) }
            ?.toPlaybackModel(id)

    override suspend fun getResume(): Any =
        call({ it.resume }, emptyMap())?.let { mediaList(it) }
            ?: home()?.resume.orEmpty().map { it.toMediaModel() }

    override suspend fun getSimilar(id: String): List<MediaModel> = mediaList(call({ it.related }, mapOf("id" to id)))

    override suspend fun getDetail(id: String): MediaModel =
        call({ it.detail }, mapOf("id" to id))
            ?.let { mapper.readValue(it, PageSourceMedia::class.java).toMediaModel() }
            ?: throw IllegalStateException("PageSource ${site?.id} has no detail page")

    override suspend fun markFavorite(id: String, isFavorite: Boolean): Any =
        call({ it.mark }, mapOf("id" to id, "favorite" to isFavorite))
            ?.let { mapper.readValue(it, PageSourceUserData::class.java).toEmbyUserData() }
            ?: Unit

    /** Descriptors name no page for play reports. */
    override suspend fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData): Any = Unit

    override suspend fun getRecommendations(): List<MediaModel> = home()?.recommendations.orEmpty().map { it.toMediaModel() }

    override fun preferedPageSize(): Int = PAGE_SIZE

    private suspend fun home(): PageSourceHomeResult? {
        home?.takeUnless { stale }?.let { return it }
        return call({ it.home }, emptyMap())?.let { mapper.readValue(it, PageSourceHomeResult::class.java) }
            ?.also { home = it }
    }

    private fun mediaList(json: String?): List<MediaModel> =
        json?.let { mapper.readValue(it, PageSourceMediaListResult::class.java).items.map { media -> media.toMediaModel() } }
            .orEmpty()

    /**
     * Runs the handler of the selected page and answers its result as JSON; null when the
     * descriptor has no such page. A rejected or unanswered call throws.
     */
    private suspend fun call(select: (PageSourcePages) -> PageSourcePage?, params: Map<String, Any?>): String? =
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val source = source()
                val page = source.descriptor.pages?.let(select)?.takeIf { it.handler.isNotBlank() }
                    ?: return@withContext null
                val (runtime, session) = runtime(source)
                val base = source.descriptor.baseUrl?.takeIf { it.isNotBlank() } ?: sourceKey
                val request = params + mapOf(
                    "url" to page.url?.let { pageUrl(base, it, params) },
                    "baseUrl" to base,
                    "credentials" to mapOf("username" to site?.user?.username, "password" to site?.user?.password),
                )
                val id = UUID.randomUUID().toString()
                val answer = CompletableDeferred<String>()
                session.pending[id] = answer
                runtime.evaluate(
                    "Promise.resolve().then(function () { return globalThis[${mapper.writeValueAsString(page.handler)}]" +
                        "(${mapper.writeValueAsString(request)}); }).then(function (r) { iPlayNative.resolve(${mapper.writeValueAsString(id)}, " +
                        "JSON.stringify(r === undefined ? null : r)); }, function (e) { iPlayNative.reject(${mapper.writeValueAsString(id)}, " +
                        "String(e && e.message || e)); });",
                    "${page.handler}.js",
                )
                runtime.drainPendingJobs()
                if (session.pending.remove(id) != null) {
                    answer.completeExceptionally(IllegalStateException("Handler ${page.handler} did not answer"))
                }
                awaitCallResult(answer)
            }
        }

    /** The kept copy of the site's source (or, without one, the source at its key), watched for changes. */
    private suspend fun source(): LoadedSource {
        if (stale) {
            stale = false
            runtime?.close()
            runtime = null
            loaded = null
            home = null
        }
        loaded?.let { return it }
        val id = site?.id?.takeIf { it.isNotBlank() }
        val kept = id?.let { keptDescriptor(context, it) }?.takeIf { it.exists() }
        val source = loadDescriptorAndScript(context, kept?.let { Uri.fromFile(it).toString() } ?: sourceKey)
        if (kept != null && observers == null) {
            observers = listOf(kept.name, SCRIPT_FILE).map { SourceFileObserver(it, this, kept.parent!!).apply { startWatching() } }
        }
        loaded = source
        return source
    }

    private fun runtime(source: LoadedSource): Pair<PageSourceJavaScriptRuntime, PageSourceRuntime.Session> {
        runtime?.let { return it to session!! }
        val opened = PageSourceRuntime.openRuntime(context)
        val bridge = PageSourceRuntime.Session(context, source.descriptor.id, opened.name)
        try {
            (opened as PageSourceJavaScriptRegister).let { PageSourceJSBridge.register(it, bridge) }
            run(opened, source.script)
        } catch (e: Exception) {
            opened.close()
            throw e
        }
        runtime = opened
        session = bridge
        return opened to bridge
    }

    /** Where a descriptor or script is read from. */
    sealed class SourceReference {
        /** A content:// or file:// document, read through the content resolver. */
        data class Content(val uri: Uri) : SourceReference()

        /** An http(s) address. */
        data class Remote(val url: String) : SourceReference()
    }

    data class ImportedPageSource(val id: String, val name: String, val sourceKey: String)

    class LoadedSource(
        val reference: SourceReference,
        val descriptor: PageSourceDescriptor,
        val script: PageSourceScriptBundle,
    )

    companion object {
        private const val PAGE_SIZE = 20
        private const val DESCRIPTOR_FILE = "descriptor.json"
        private const val SCRIPT_FILE = "script.js"
        private val mapper = ObjectMapper()
        private val albumList = object : TypeReference<List<PageSourceAlbum>>() {}
        private val client by lazy { OkHttpClient() }

        /**
         * A site for the source, with no user credentials.
         */
        suspend fun createSite(context: Context, sourceKey: String): SiteModel {
            val loaded = createSiteLoaded(context, sourceKey)
            return siteFor(sourceKey, loaded.descriptor, null)
        }

        /**
         * Runs the source's script once in the engine and keeps the credentials on the site's user,
         * where the script reads them later.
         */
        suspend fun login(context: Context, sourceKey: String, credentials: Map<String, String>): SiteModel {
            val loaded = loginLoaded(context, sourceKey)
            withContext(Dispatchers.IO) {
                PageSourceRuntime.openRuntime(context).use { runtime ->
                    val session = PageSourceRuntime.Session(context, loaded.descriptor.id, runtime.name)
                    PageSourceJSBridge.register(runtime as PageSourceJavaScriptRegister, session)
                    run(runtime, loaded.script)
                }
            }
            return siteFor(sourceKey, loaded.descriptor, credentials)
        }

        internal suspend fun loadDescriptorAndScript(context: Context, sourceKey: String): LoadedSource {
            val reference = referenceOf(sourceKey)
            val descriptorBytes = readSourceBytes(context, reference)
            val descriptor = parseDescriptor(reference, descriptorBytes)
                ?: throw IllegalArgumentException("$sourceKey does not contain PageSource metadata")
            val scriptUrl = descriptor.script.url
            require(scriptUrl.isNotBlank()) { "PageSource ${descriptor.id} names no script" }
            // A relative script address is taken from the descriptor's own location.
            val scriptKey = URI(sourceKey).resolve(scriptUrl).toString()
            // A kept descriptor has its script's copy beside it.
            val keptScript = (reference as? SourceReference.Content)?.uri
                ?.takeIf { it.scheme == "file" && File(it.path!!).parentFile?.parentFile == File(context.filesDir, "pagesource") }
                ?.let { File(File(it.path!!).parentFile, SCRIPT_FILE) }
            val bytes = keptScript?.readBytes() ?: readSourceBytes(context, referenceOf(scriptKey))
            descriptor.script.integrity?.takeIf { it.isNotBlank() }?.let { checkIntegrity(it, bytes, scriptKey) }
            if (keptScript == null) keep(context, descriptor.id.ifBlank { sourceKey }, descriptorBytes, bytes)
            val fileName = scriptKey.substringAfterLast('/').ifBlank { "pagesource.js" }
            return LoadedSource(reference, descriptor, PageSourceScriptBundle.Source(bytes.toString(Charsets.UTF_8), fileName))
        }

        internal suspend fun readSourceBytes(context: Context, source: SourceReference): ByteArray =
            withContext(Dispatchers.IO) {
                when (source) {
                    is SourceReference.Content -> context.contentResolver.openInputStream(source.uri)
                        ?.use { it.readBytes() }
                        ?: throw IllegalArgumentException("Cannot open ${source.uri}")
                    is SourceReference.Remote -> client.newCall(Request.Builder().url(source.url).build()).execute().use {
                        if (!it.isSuccessful) throw IllegalStateException("HTTP ${it.code} for ${source.url}")
                        it.body.bytes()
                    }
                }
            }

        /** The descriptor kept for the source id; its script is kept beside it. */
        internal fun keptDescriptor(context: Context, id: String): File =
            File(File(File(context.filesDir, "pagesource"), id.replace(Regex("[^A-Za-z0-9._-]"), "_")), DESCRIPTOR_FILE)

        private fun keep(context: Context, id: String, descriptorBytes: ByteArray, script: ByteArray) {
            val file = keptDescriptor(context, id)
            file.parentFile!!.mkdirs()
            file.writeBytes(descriptorBytes)
            File(file.parentFile, SCRIPT_FILE).writeBytes(script)
        }

        private fun run(runtime: PageSourceJavaScriptRuntime, script: PageSourceScriptBundle) {
            when (script) {
                is PageSourceScriptBundle.Source -> runtime.evaluate(script.text, script.fileName)
                is PageSourceScriptBundle.Bytecode -> runtime.execute(script.bytes)
            }
            runtime.drainPendingJobs()
        }

        /** Fills {name} placeholders of a page url with the call's values and resolves it against base. */
        private fun pageUrl(base: String, url: String, params: Map<String, Any?>): String {
            val filled = Regex("\\{(\\w+)}").replace(url) { match ->
                URLEncoder.encode(params[match.groupValues[1]]?.toString().orEmpty(), "UTF-8")
            }
            return runCatching { URI(base).resolve(filled).toString() }.getOrDefault(filled)
        }

        /**
         * Null when the bytes are not a JSON descriptor with an id or a name.
         */
        internal fun parseDescriptor(source: SourceReference, bytes: ByteArray): PageSourceDescriptor? {
            val descriptor = runCatching { mapper.readValue(bytes, PageSourceDescriptor::class.java) }
                .onFailure { log.debug("{} is not a PageSource descriptor: {}", source, it.message) }
                .getOrNull() ?: return null
            return descriptor.takeIf { it.id.isNotBlank() || it.name.isNotBlank() }
        }

        private fun referenceOf(key: String): SourceReference =
            if (key.startsWith("http://") || key.startsWith("https://")) SourceReference.Remote(key)
            else SourceReference.Content(Uri.parse(key))

        /** Subresource-integrity form: "sha256-<base64>", also sha384/sha512. */
        private fun checkIntegrity(integrity: String, bytes: ByteArray, scriptKey: String) {
            val algorithm = integrity.substringBefore('-')
            val digest = MessageDigest.getInstance("SHA-" + algorithm.removePrefix("sha")).digest(bytes)
            if (Base64.getEncoder().encodeToString(digest) != integrity.substringAfter('-')) {
                throw SecurityException("Script $scriptKey does not match its integrity $integrity")
            }
        }

        private fun siteFor(sourceKey: String, descriptor: PageSourceDescriptor, credentials: Map<String, String>?): SiteModel {
            val uri = Uri.parse(sourceKey)
            val path = uri.encodedPath.orEmpty() + (uri.encodedQuery?.let { "?$it" } ?: "")
            return SiteModel.builder()
                .serverType(ServerType.PageSource)
                .remark(descriptor.name)
                .user(
                    UserModel.builder()
                        .id("")
                        .siteId(descriptor.id.ifBlank { sourceKey })
                        .username(credentials?.get("username"))
                        .password(credentials?.get("password"))
                        .build()
                )
                .endpoint(
                    SiteEndpointModel.builder()
                        .protocol(uri.scheme)
                        .host(uri.encodedAuthority)
                        .path(path)
                        .build()
                )
                .build()
        }
    }
}
