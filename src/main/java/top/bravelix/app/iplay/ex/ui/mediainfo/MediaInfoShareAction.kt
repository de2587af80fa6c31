/*
 * Shares the loaded text for the current file; the !! depends on the share button showing only
 * once textContent is set.
 */
package top.bravelix.app.iplay.ex.ui.mediainfo

import android.net.Uri
import androidx.compose.runtime.MutableState

internal suspend fun MediaInfoActivity.shareMediaInfoAction(
    textContent: MutableState<String?>,
    fileName: MutableState<String>,
    fileUri: MutableState<Uri?>
) {
    shareMediaInfo(textContent.value!!, fileName.value, fileUri.value)
}
