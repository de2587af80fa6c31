/*
 * Shows a short toast reporting that the screenshot failed, using a hard-coded English message.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import android.content.Context
import android.widget.Toast

internal fun showSnapshotFailedToast(context: Context) {
    Toast
        .makeText(context, "Failed to create screenshot", Toast.LENGTH_SHORT)
        .show()
}
