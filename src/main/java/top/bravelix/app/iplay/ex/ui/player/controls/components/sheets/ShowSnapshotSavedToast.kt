/*
 * Shows a short toast with the localized "snapshot saved" string resource from the frame
 * navigation sheet. It needs a Context both to resolve the string and to display the toast.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import android.content.Context
import android.widget.Toast

internal fun showSnapshotSavedToast(context: Context) {
    Toast
        .makeText(
            context,
            context.getString(top.bravelix.app.iplay.R.string.player_sheets_frame_navigation_snapshot_saved),
            Toast.LENGTH_SHORT
        ).show()
}
