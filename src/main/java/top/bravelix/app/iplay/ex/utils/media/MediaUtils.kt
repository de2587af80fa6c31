package top.bravelix.app.iplay.ex.utils.media

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity

/**
 * File-private, so each file in this package keeps its own log.
 */
private val log by logger()

/**
 * Opens local videos and links in the app's player, and hands videos to other apps.
 */
object MediaUtils {

    fun playFile(video: Video, context: Context, launchSource: String = "video_list") {
        context.startActivity(playerIntent(context, video.uri, launchSource).putExtra("title", video.displayName))
    }

    /**
     * A value without a scheme is a file path; anything else (http, content, ftp...) goes to the
     * player as it is.
     */
    fun playFile(pathOrUrl: String, context: Context, launchSource: String?) {
        val uri = Uri.parse(pathOrUrl).takeUnless { it.scheme.isNullOrEmpty() } ?: Uri.fromFile(File(pathOrUrl))
        context.startActivity(playerIntent(context, uri, launchSource))
    }

    private fun playerIntent(context: Context, uri: Uri, launchSource: String?) =
        Intent(Intent.ACTION_VIEW, uri).apply {
            setClass(context, PlayerActivity::class.java)
            putExtra("internal_launch", true)
            launchSource?.let { putExtra("launch_source", it) }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Callers may hold the application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    /**
     * One video goes out as ACTION_SEND, several as ACTION_SEND_MULTIPLE, through the chooser.
     */
    fun shareVideos(context: Context, videos: List<Video>) {
        if (videos.isEmpty()) return
        val uris = ArrayList(videos.map { it.uri })
        val send = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.first())
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        send.type = videos.map { it.mimeType }.distinct().singleOrNull() ?: "video/*"
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            log.warn("No app takes shared videos", e)
        }
    }
}
