/*
 * Copies the loaded text; the !! relies on the copy button appearing only after textContent is
 * set.
 */
package top.bravelix.app.iplay.ex.ui.mediainfo

import androidx.compose.runtime.MutableState

internal suspend fun MediaInfoActivity.copyMediaInfoToClipboard(
    textContent: MutableState<String?>,
    fileName: MutableState<String>
) {
    copyToClipboard(textContent.value!!, fileName.value)
}
