package top.bravelix.app.iplay.ex.domain.media.model

import android.net.Uri

/**
 * A playable video: a local file or a network URL. duration is in milliseconds, dateAdded and
 * dateModified in seconds.
 */
data class Video(
    val id: Long,
    val title: String,
    val displayName: String,
    val path: String,
    val uri: Uri,
    val duration: Long,
    val formattedDuration: String,
    val size: Long,
    val formattedSize: String,
    val dateAdded: Long,
    val dateModified: Long,
    val mimeType: String,
    val folderId: String,
    val folderName: String,
    val width: Int,
    val height: Int,
    val fps: Float,
    val formattedResolution: String,
    val thumbnailUri: Uri?,
)
