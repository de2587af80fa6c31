package top.bravelix.app.iplay.ex.ui.player

import android.content.Context
import android.net.Uri
import java.io.File
import top.bravelix.app.iplay.Repository.MediaFileRepository

/**
 * Playlist mode: the videos of a local file's folder, in the folder list's order, and the file's
 * index among them; null when the file is not among them.
 */
internal suspend fun folderPlaylist(context: Context, uri: Uri): Pair<List<Uri>, Int>? {
    val folder = uri.path?.let { File(it).parent } ?: return null
    val videos = MediaFileRepository.getVideosInFolder(context, folder).map { it.uri }
    return videos.indexOfFirst { it.path == uri.path }.takeIf { it >= 0 }?.let { videos to it }
}
