package top.bravelix.app.iplay.ex.ui.player

import android.content.Context
import android.net.Uri

/**
 * What a kernel can open for [uri]: a local path, a content URI that opens, or a web address;
 * null for anything else.
 */
internal fun resolveUri(uri: Uri, context: Context): String? = when (uri.scheme) {
    null, "file" -> uri.path
    "http", "https" -> uri.toString()
    "content" -> runCatching {
        context.contentResolver.openFileDescriptor(uri, "r")?.use { uri.toString() }
    }.getOrNull()
    else -> null
}
