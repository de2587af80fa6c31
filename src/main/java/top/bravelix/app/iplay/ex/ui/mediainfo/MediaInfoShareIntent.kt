/*
 * Sends the cached text file through the system chooser as a text/plain stream, with the file name
 * in the subject and the body.
 */
package top.bravelix.app.iplay.ex.ui.mediainfo

import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

internal fun MediaInfoActivity.startShareIntent(file: File, fileName: String) {
    // The authority must match a FileProvider declared for this package, and the read grant added
    // below lets the chosen app open the content URI.
    val contentUri = FileProvider.getUriForFile(
        this, "${packageName}.provider", file
    )
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_STREAM, contentUri)
        putExtra(Intent.EXTRA_SUBJECT, "Media Info - $fileName")
        putExtra(Intent.EXTRA_TEXT, "Media information for: $fileName")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(sendIntent, "Share Media Info"))
}
