/*
 * Converts a media source string into a Uri.
 */
@file:JvmName("PlayerScreenKt")

package top.bravelix.app.iplay.ex.ui.player

import android.net.Uri
import java.io.File

internal fun resolveToUri(source: String): Uri {
    val uri = Uri.parse(source)
    // A path such as /sdcard/a.mp4 has no scheme, so it becomes a file Uri.
    return if (uri.scheme.isNullOrEmpty()) {
        Uri.fromFile(File(source))
    } else {
        uri
    }
}
