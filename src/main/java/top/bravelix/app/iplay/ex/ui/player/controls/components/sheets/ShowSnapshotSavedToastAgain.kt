/*
 * Shows a short toast with the localized "snapshot saved" string from the frame navigation sheet.
 * It behaves the same as showSnapshotSavedToast and needs a Context for the string and the toast.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import android.content.Context
import android.widget.Toast

internal fun showSnapshotSavedToastAgain(context: Context) {
    Toast
        .makeText(
            context,
            context.getString(top.bravelix.app.iplay.R.string.player_sheets_frame_navigation_snapshot_saved),
            Toast.LENGTH_SHORT
        ).show()
}
