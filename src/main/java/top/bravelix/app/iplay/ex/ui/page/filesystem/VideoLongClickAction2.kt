/*
 * Binds one video file to a video long-click callback, giving a no-argument action.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.domain.media.model.Video

class VideoLongClickAction2(
    private val onVideoLongClick: (Video) -> Unit,
    private val videoFile: FileSystemItem.VideoFile,
) : () -> Unit {
    override fun invoke() {
        // The file's video is read each time the action runs, not when the action is built, and is
        // then passed to the callback.
        onVideoLongClick(videoFile.video)
    }
}
