/*
 * Merges the individually selected videos with those found recursively under the selected folders,
 * plays the result as one playlist, then clears both selections, folders first.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import android.content.Context
import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager

/**
 * 播放选中的视频和文件夹中的视频
 */
suspend fun playSelectedVideos(
    videoSelectionManager: SelectionManager<Video, Long>,
    folderSelectionManager: SelectionManager<FileSystemItem.Folder, String>,
    context: Context
) {
    val selectedVideos = videoSelectionManager.getSelectedItems()
    val selectedFolders = folderSelectionManager.getSelectedItems()
    
    // 递归收集选中文件夹中的所有视频
    val videosFromFolders = selectedFolders.flatMap { folder ->
        collectVideosRecursively(context, folder.path)
    }
    
    // 合并列表并去重（按 id）
    val allVideos = (selectedVideos + videosFromFolders)
        .distinctBy { it.id }
    
    // Directly selected videos come first, and duplicates from folders were dropped above because
    // distinctBy keeps the first copy of each id.
    if (allVideos.isNotEmpty()) {
        playVideosAsPlaylist(context, allVideos)
    }
    
    // 清除选择
    folderSelectionManager.clear()
    videoSelectionManager.clear()
}
