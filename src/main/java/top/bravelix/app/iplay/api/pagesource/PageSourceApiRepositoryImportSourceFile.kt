/*
 * Imports a PageSource file that the user picked by content URI and returns its id, its display
 * name and the URI string, which serves as the source key.
 */
package top.bravelix.app.iplay.api.pagesource

import android.content.Context
import android.net.Uri

internal suspend fun PageSourceApiRepository.Companion.importSourceFile(
    context: Context,
    uri: Uri,
): PageSourceApiRepository.ImportedPageSource {
    val source = PageSourceApiRepository.SourceReference.Content(uri)
    val bytes = readSourceBytes(context, source)
    // A file without parseable metadata fails here, before anything is loaded or stored.
    val descriptor = parseDescriptor(source, bytes)
        ?: throw IllegalArgumentException("Selected file does not contain PageSource metadata")
    // Its script is checked against the descriptor's integrity, and both are kept in app storage.
    loadDescriptorAndScript(context, uri.toString())
    // A blank name falls back to the id, and a blank id falls back to "PageSource".
    return PageSourceApiRepository.ImportedPageSource(
        descriptor.id,
        descriptor.name.ifBlank { descriptor.id.ifBlank { "PageSource" } },
        uri.toString(),
    )
}
