package top.bravelix.app.iplay.ex.ui.page.dialogs

import android.content.Context
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.ui.mediainfo.MediaInfoActivity
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

/**
 * The media info dialog's Play button.
 */
fun runMediaInfoAction(context: Context, video: Video) {
    MediaUtils.playFile(video, context, "media_info")
}

/**
 * The media info dialog's More button: every field as text, with copy and share.
 */
fun runMediaInfoAltAction(context: Context, video: Video) {
    context.startActivity(MediaInfoActivity.intent(context, video.uri, video.displayName))
}
