/*
 * Turns one list entry, assumed to be a folder, into a folder card with selection state and click
 * handling. The entry is rebuilt as a VideoFolder for display. Clicks and long clicks go to the
 * two supplied callbacks. The tap-to-select State decides which of them a thumbnail tap calls.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder
import top.bravelix.app.iplay.ex.ui.page.cards.FolderCard
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager

class FolderItemContent(
    private val items: List<FileSystemItem>,
    private val folderSelectionManager: SelectionManager<FileSystemItem.Folder, String>,
    private val onFolderLongClick: (FileSystemItem.Folder) -> Unit,
    private val onFolderClick: (FileSystemItem.Folder) -> Unit,
    private val tapThumbnailToSelectDelegate: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the entry at this index is not a Folder, so callers must pass only
        // folder indices here.
        val folderItem = items[index] as FileSystemItem.Folder
        // The parent is set to the folder's own path. The lastModified value is divided by 1000
        // before it is stored as lastAccessed.
        val videoFolder = VideoFolder(
            path = folderItem.path,
            name = folderItem.name,
            parent = folderItem.path,
            videoCount = folderItem.videoCount,
            totalSize = folderItem.totalSize,
            totalDuration = folderItem.totalDuration,
            lastAccessed = folderItem.lastModified / 1000,
        )
        // Reading the State here, during composition, makes this item recompose when the setting
        // changes. The thumbnail lambda then uses the value captured at that time.
        val isTapThumbnailToSelect = tapThumbnailToSelectDelegate.value
        FolderCard(
            folder = videoFolder,
            isSelected = folderSelectionManager.isSelected(folderItem),
            hasMark = false,
            onClick = { onFolderClick(folderItem) },
            onLongClick = { onFolderLongClick(folderItem) },
            // With tap-to-select enabled, a thumbnail tap acts like a long click (selection).
            onThumbClick = { if (isTapThumbnailToSelect) onFolderLongClick(folderItem) else onFolderClick(folderItem) },
        )
    }
}
