/*
 * Collects the distinct bucket ids of the given folders, loads every video in those buckets, and
 * hands them to the view model for deletion. It returns the number of videos passed on, paired
 * with 0.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import android.content.Context
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder

internal suspend fun deleteFolderVideos(
    context: Context,
    viewModel: FolderListViewModel,
    folders: List<VideoFolder>
): Pair<Int, Int> {
    val bucketIds = folders.map { it.bucketId }.toSet()
    val videos = MediaFileRepository.getVideosForBuckets(context, bucketIds)
    viewModel.deleteVideos(videos)
    return videos.size to 0
}
