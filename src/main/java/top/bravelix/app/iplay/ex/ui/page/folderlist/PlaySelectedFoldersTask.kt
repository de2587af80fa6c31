/*
 * Plays every video in the selected folders. The selection becomes a set of bucket ids, the
 * repository returns their videos, and either the single file is opened or the player is launched
 * with all of them as a playlist.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import android.content.Context
import android.content.Intent
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

internal class PlaySelectedFoldersTask(
    private val selectionManager: SelectionManager<VideoFolder, String>,
    private val context: Context
) {
    suspend fun run() {
        // toSet drops duplicate bucket ids before the repository query.
        val bucketIds = selectionManager.selectedItems.map { it.bucketId }.toSet()
        val videos = MediaFileRepository.getVideosForBuckets(context, bucketIds)
        if (videos.isNotEmpty()) {
            // One video takes the regular file-opening path. Two or more open the player with a
            // playlist.
            if (videos.size == 1) {
                MediaUtils.playFile(videos.first(), context)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, videos.first().uri)
                intent.setClass(context, PlayerActivity::class.java)
                intent.putExtra("internal_launch", true)
                intent.putParcelableArrayListExtra("playlist", ArrayList(videos.map { it.uri }))
                // Playback starts at the first uri, matching the intent data set above.
                intent.putExtra("playlist_index", 0)
                intent.putExtra("launch_source", "playlist")
                context.startActivity(intent)
            }
            // The selection is cleared only after a launch. When no videos are found, it stays
            // intact.
            selectionManager.clear()
        }
    }
}
