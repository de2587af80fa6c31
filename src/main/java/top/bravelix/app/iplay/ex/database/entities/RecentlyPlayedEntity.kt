package top.bravelix.app.iplay.ex.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One play of a file or URL. filePath is not unique, so the same file can have several rows;
 * playlistId is set when the play came from a playlist.
 */
@Entity
data class RecentlyPlayedEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val filePath: String,
    val fileName: String,
    val videoTitle: String? = null,
    val duration: Long = 0,
    val fileSize: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
    // Milliseconds since the epoch.
    val timestamp: Long,
    val launchSource: String? = null,
    val playlistId: Int? = null,
    val thumbnail: String? = null,
)
