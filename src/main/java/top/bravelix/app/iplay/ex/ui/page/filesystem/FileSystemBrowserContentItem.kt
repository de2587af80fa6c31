/*
 * Draws one video entry of the file-system browser as a VideoCard inside a lazy list. The class
 * holds the item list, a map of watched percentages, the selection manager, the click callbacks
 * and a thumbnail setting. Its invoke operator is called with an item index and reads all of these
 * to build the card.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.ui.page.cards.VideoCard
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager

class FileSystemBrowserContentItem(private val items: List<FileSystemItem>,
    private val videoFilesWithPlayback: Map<Long, Float>,
    private val videoSelectionManager: SelectionManager<Video, Long>,
    private val onVideoLongClick: (FileSystemItem.VideoFile) -> Unit,
    private val onVideoClick: (FileSystemItem.VideoFile) -> Unit,
    private val tapThumbnailToSelect: State<Boolean>
) {


    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The cast throws if the entry at this index is not a VideoFile, so invoke must only be
        // called for video indexes.
        val it = items[index] as FileSystemItem.VideoFile
        val video = it.video
        // This is null when the video id has no entry in the map, and it is passed to VideoCard
        // unchanged.
        val playback = videoFilesWithPlayback[it.video.id]
        val isSelected = videoSelectionManager.isSelected(it.video)
        // Tapping the thumbnail either toggles selection (long-click action) or opens the video
        val onClick = if (tapThumbnailToSelect.value) {
            // Reading tapThumbnailToSelect.value makes this item recompose when the setting
            // changes. remember keeps one lambda for each callback and item.
            remember(onVideoLongClick, it) {
                { onVideoLongClick(it) }
            }
        } else {
            remember(onVideoClick, it) {
                { onVideoClick(it) }
            }
        }
        VideoCard(video, onClick = remember(onVideoClick, it) {
                { onVideoClick(it) }
            }, onLongClick = remember(onVideoLongClick, it) {
                { onVideoLongClick(it) }
            }, isSelected = isSelected, showDelete = false, watchedPercentage = playback, onThumbnailClick = onClick)
    }
}
