/*
 * Fetches a web page over HTTP and returns the text of its title element, or a name built from the
 * host when that fails. extractTitle runs on the IO dispatcher and adds a scheme if one is
 * missing. It rejects non-200, non-HTML or oversized responses, reads lines only until a closing
 * title tag appears, then passes the text to the regex parser. extractTitleWithFallback wraps it
 * and never returns null, falling back to generateFallbackName. The log value used here is the
 * package-level internal logger.
 */
package top.bravelix.app.iplay.ex.utils.web

import android.text.Html
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Web page title extractor utility
 * Extracts the title from HTML pages by parsing the <title> tag
 */
object WebTitleExtractor {
    
    private const val TAG = "WebTitleExtractor"
    private const val CONNECTION_TIMEOUT = 5000 // 5 seconds
    private const val READ_TIMEOUT = 5000 // 5 seconds
    /**
     * Checked against the declared Content-Length in bytes, and against summed line lengths in
     * characters (newlines excluded) while reading.
     */
    private const val MAX_CONTENT_LENGTH = 1024 * 1024 // 1MB limit
    
    /**
     * Extract title from a web URL asynchronously
     * @param url The website URL to extract title from
     * @return The page title or null if extraction fails
     */
    suspend fun extractTitle(url: String): String? = withContext(Dispatchers.IO) {
        // Blank input returns null before any connection is opened.
        if (url.isBlank()) return@withContext null
        
        // Declared outside the try so finally can disconnect it even when a later step throws.
        var connection: HttpURLConnection? = null
        try {
            val normalizedUrl = normalizeUrl(url)
            val requestUrl = URL(normalizedUrl)
            
            connection = requestUrl.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = CONNECTION_TIMEOUT
                readTimeout = READ_TIMEOUT
                setRequestProperty("User-Agent", "Mozilla/5.0 (Android; iPlay) AppleWebKit/537.36")
                setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                setRequestProperty("Accept-Language", "en-US,en;q=0.5")
                instanceFollowRedirects = true
            }
            
            // Reading responseCode sends the request, so connect or read timeouts surface here as
            // IOExceptions.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                log.warn("HTTP response code: $responseCode for URL: $url")
                return@withContext null
            }
            
            val contentType = connection.contentType
            // A missing Content-Type is let through, and "text/html; charset=utf-8" passes because
            // the check is a case-insensitive contains.
            if (contentType != null && !contentType.contains("text/html", true)) {
                log.debug("Not an HTML page, content type: $contentType")
                return@withContext null
            }
            
            // This is -1 when the server sends no length, which passes the check and leaves the
            // read loop's own limit in force.
            val contentLength = connection.contentLength
            if (contentLength > MAX_CONTENT_LENGTH) {
                log.warn("Content too large: $contentLength bytes")
                return@withContext null
            }
            
            val html = connection.inputStream.bufferedReader().use { reader ->
                val content = StringBuilder()
                var line: String?
                var totalLength = 0
                
                while (reader.readLine().also { line = it } != null) {
                    // The loop condition has just assigned a non-null value to line.
                    totalLength += line!!.length
                    if (totalLength > MAX_CONTENT_LENGTH) {
                        log.warn("Content reading stopped due to size limit")
                        break
                    }
                    
                    // The newline keeps a title split across lines separated; whitespace is
                    // collapsed later.
                    content.append(line).append("\n")
                    
                    // Stop reading once the closing title tag has been seen
                    if (content.contains("</title>", ignoreCase = true)) {
                        break
                    }
                }
                // The text may be truncated or lack a title; the regex decides.
                content.toString()
            }
            
            // Null when no title element matches or its decoded text is blank.
            val title = extractTitleFromHtml(html)
            
            log.debug("Extracted title: '$title' from URL: $url")
            title
            
        } catch (e: IOException) {
            log.error("IO error extracting title from $url: ${e.message}")
            null
        } catch (e: Exception) {
            log.error("Error extracting title from $url: ${e.message}")
            null
        } finally {
            // Runs on every path, including the early null returns inside the try.
            connection?.disconnect()
        }
    }
    
    /**
     * Normalize URL to ensure it has a proper protocol
     */
    private fun normalizeUrl(url: String): String {
        return when {
            // The check is case-sensitive, so only lowercase schemes are kept unchanged.
            url.startsWith("http://") || url.startsWith("https://") -> url
            else -> "http://$url"
        }
    }
    
    /**
     * Extract title from HTML content using regex
     */
    private fun extractTitleFromHtml(html: String): String? {
        return try {
            // The lazy group stops at the first closing tag, DOTALL lets it span lines, and an
            // empty title element does not match, giving null.
            val titlePattern = Pattern.compile(
                "<title[^>]*>\\s*(.+?)\\s*</title>",
                Pattern.CASE_INSENSITIVE or Pattern.DOTALL
            )
            
            val matcher = titlePattern.matcher(html)
            if (matcher.find()) {
                // "A &amp;\n  B" becomes "A & B"; a blank result becomes null.
                matcher.group(1)?.let { title ->
                    Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
                        .toString()
                        .trim()
                        .replace("\\s+".toRegex(), " ")
                        .takeIf { it.isNotBlank() }
                }
            } else {
                null
            }
        } catch (e: Exception) {
            log.error("Error parsing HTML title: ${e.message}")
            null
        }
    }
    
    /**
     * Extract title with fallback to domain name if title extraction fails
     */
    suspend fun extractTitleWithFallback(url: String): String {
        val title = extractTitle(url)
        // Null and blank titles both take the fallback, so the result is never null.
        return if (!title.isNullOrBlank()) {
            title
        } else {
            generateFallbackName(url)
        }
    }
    
    /**
     * Generate fallback name from URL when title extraction fails
     */
    private fun generateFallbackName(url: String): String {
        return try {
            val domain = url
                .removePrefix("http://")
                .removePrefix("https://")
                .substringBefore("/")
                .substringBefore(":")
                .takeIf { it.isNotBlank() }
                ?: "Server"
            
            if (domain.startsWith("www.")) {
                domain.substring(4).replaceFirstChar { it.uppercase() }
            } else {
                domain.replaceFirstChar { it.uppercase() }
            }
        } catch (e: Exception) {
            "Server"
        }
    }
}
