package top.bravelix.app.iplay.ex.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Extracted metadata of a local file; size and dateModified tell whether the file changed since.
 */
@Entity(tableName = "video_metadata_cache")
data class VideoMetadataEntity(
    @PrimaryKey
    val path: String,
    val size: Long,
    val dateModified: Long,
    val duration: Long,
    val width: Int,
    val height: Int,
    val fps: Float,
    val lastScanned: Long,
)
