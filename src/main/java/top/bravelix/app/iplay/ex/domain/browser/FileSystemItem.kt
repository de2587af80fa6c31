package top.bravelix.app.iplay.ex.domain.browser

import top.bravelix.app.iplay.ex.domain.media.model.Video

/**
 * An entry of the file-system browser: a directory or a video file. The path is unique, so it
 * serves as the list key.
 */
sealed class FileSystemItem {
    abstract val path: String
    abstract val name: String

    /**
     * lastModified is in milliseconds.
     */
    data class Folder(
        override val path: String,
        override val name: String,
        val videoCount: Int,
        val totalSize: Long,
        val totalDuration: Long,
        val lastModified: Long,
    ) : FileSystemItem()

    data class VideoFile(val video: Video) : FileSystemItem() {
        override val path: String get() = video.path
        override val name: String get() = video.displayName
    }
}
