/*
 * Builds a list of videos from the current selections and passes it to MediaUtils.shareVideos.
 * shareSelectedVideos combines the selected videos with every video that collectVideosRecursively
 * returns for each selected folder, then drops duplicates by id. shareFolderVideos uses only the
 * folders and does not drop duplicates. Both functions skip sharing when the list is empty.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import android.content.Context
import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

internal suspend fun shareSelectedVideos(
    videoSelectionManager: SelectionManager<Video, Long>,
    folderSelectionManager: SelectionManager<FileSystemItem.Folder, String>,
    context: Context
) {
    val selectedVideos = videoSelectionManager.getSelectedItems()
    val selectedFolders = folderSelectionManager.getSelectedItems()

    val allVideos = mutableListOf<Video>()
    allVideos.addAll(selectedVideos)

    for (folder in selectedFolders) {
        val folderVideos = collectVideosRecursively(context, folder.path)
        allVideos.addAll(folderVideos)
    }

    // A video that was picked directly and also returned for a selected folder appears twice in
    // allVideos. distinctBy keeps the first copy, so the video is shared only once.
    val uniqueVideos = allVideos.distinctBy { it.id }
    if (uniqueVideos.isNotEmpty()) {
        MediaUtils.shareVideos(context, uniqueVideos)
    }
}

internal suspend fun shareFolderVideos(
    folderSelectionManager: SelectionManager<FileSystemItem.Folder, String>,
    context: Context
) {
    val selectedFolders = folderSelectionManager.getSelectedItems()

    val allVideos = mutableListOf<Video>()
    for (folder in selectedFolders) {
        val folderVideos = collectVideosRecursively(context, folder.path)
        allVideos.addAll(folderVideos)
    }

    if (allVideos.isNotEmpty()) {
        MediaUtils.shareVideos(context, allVideos)
    }
}
