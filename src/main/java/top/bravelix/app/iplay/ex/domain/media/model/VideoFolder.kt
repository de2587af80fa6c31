package top.bravelix.app.iplay.ex.domain.media.model

/**
 * A directory holding videos. Its bucket id is the directory path, so it defaults to path.
 * lastAccessed is in seconds.
 */
data class VideoFolder(
    val path: String,
    val name: String,
    val parent: String,
    val videoCount: Int,
    val totalSize: Long,
    val totalDuration: Long,
    val lastAccessed: Long,
    val bucketId: String = path,
)
