/*
 * Shares all videos in the selected folders. The selected bucket ids are collected into a set, the
 * repository fetches their videos, and the share utility receives them.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import android.content.Context
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

internal class ShareSelectedFoldersTask(
    private val selectionManager: SelectionManager<VideoFolder, String>,
    private val context: Context
) {
    suspend fun run() {
        val bucketIds = selectionManager.selectedItems.map { it.bucketId }.toSet()
        val videos = MediaFileRepository.getVideosForBuckets(context, bucketIds)
        // Nothing is shared when no videos are found. Unlike playing, the selection stays in every
        // case.
        if (videos.isNotEmpty()) {
            MediaUtils.shareVideos(context, videos)
        }
    }
}
