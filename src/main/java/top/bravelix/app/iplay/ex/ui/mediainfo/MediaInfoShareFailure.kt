/*
 * Reports a failed share in a long toast that carries the exception message.
 */
package top.bravelix.app.iplay.ex.ui.mediainfo

import android.widget.Toast

internal fun MediaInfoActivity.showShareFailure(e: Exception) {
    Toast.makeText(this, "Failed to share: ${e.message}", Toast.LENGTH_LONG).show()
}
