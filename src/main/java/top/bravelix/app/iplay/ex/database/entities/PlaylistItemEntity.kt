package top.bravelix.app.iplay.ex.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A file in a playlist; deleting the playlist deletes its items (foreign keys are on).
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = PlaylistEntity::class,
        parentColumns = ["id"],
        childColumns = ["playlistId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("playlistId")],
)
data class PlaylistItemEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val playlistId: Int,
    val filePath: String,
    val fileName: String,
    val position: Int,
    val addedAt: Long,
    val lastPlayedAt: Long = 0,
    val playCount: Int = 0,
    val lastPosition: Long = 0,
)
