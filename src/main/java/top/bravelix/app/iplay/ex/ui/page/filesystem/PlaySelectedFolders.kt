/*
 * Collects videos recursively from each selected folder, in selection order, and plays them
 * together as one playlist.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import android.content.Context
import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager

/**
 * 仅播放选中的文件夹中的视频
 */
suspend fun playSelectedFolders(
    folderSelectionManager: SelectionManager<FileSystemItem.Folder, String>,
    context: Context
) {
    val selectedFolders = folderSelectionManager.getSelectedItems()
    val videos = selectedFolders.flatMap { folder ->
        collectVideosRecursively(context, folder.path)
    }
    
    // Nothing is launched when no video was found, yet the selection below is still cleared.
    if (videos.isNotEmpty()) {
        playVideosAsPlaylist(context, videos)
    }
    
    // 清除选择
    folderSelectionManager.clear()
}
