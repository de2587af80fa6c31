package top.bravelix.app.iplay.api.pagesource

import android.content.Context
import android.net.Uri
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.URI
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import top.bravelix.app.iplay.api.pagesource.runtime.PageSourceJavaScriptRuntime
import top.bravelix.app.iplay.api.pagesource.runtime.XScriptQuickJSRuntime
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel

/**
 * A PageSource site: a JSON descriptor (id, name, script, pages) whose script is run by a
 * JavaScript engine. A source is known by its key, the address of its descriptor file; the site
 * keeps that key as its endpoint's base URL.
 */
class PageSourceApiRepository {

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
        private val mapper = ObjectMapper()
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
            openRuntime().use { runtime ->
                when (val script = loaded.script) {
                    is PageSourceScriptBundle.Source -> runtime.evaluate(script.text, script.fileName)
                    is PageSourceScriptBundle.Bytecode -> runtime.execute(script.bytes)
                }
                runtime.drainPendingJobs()
            }
            return siteFor(sourceKey, loaded.descriptor, credentials)
        }

        internal suspend fun loadDescriptorAndScript(context: Context, sourceKey: String): LoadedSource {
            val reference = referenceOf(sourceKey)
            val descriptor = parseDescriptor(reference, readSourceBytes(context, reference))
                ?: throw IllegalArgumentException("$sourceKey does not contain PageSource metadata")
            val scriptUrl = descriptor.script.url
            require(scriptUrl.isNotBlank()) { "PageSource ${descriptor.id} names no script" }
            // A relative script address is taken from the descriptor's own location.
            val scriptKey = URI(sourceKey).resolve(scriptUrl).toString()
            val bytes = readSourceBytes(context, referenceOf(scriptKey))
            descriptor.script.integrity?.takeIf { it.isNotBlank() }?.let { checkIntegrity(it, bytes, scriptKey) }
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

        /**
         * The engine behind the committed JNI classes; without its native library (as on a plain
         * JVM) scripts cannot run, and that is reported as such.
         */
        private fun openRuntime(): PageSourceJavaScriptRuntime = try {
            XScriptQuickJSRuntime()
        } catch (e: LinkageError) {
            throw IllegalStateException("No JavaScript engine to run PageSource scripts: ${e.message}", e)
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
