package top.bravelix.app.iplay.ex.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A subtitle the user added, copied into the app's cache and tied to a media title.
 */
@Entity
data class ExternalSubtitleEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val originalUri: String,
    val originalFileName: String,
    val cachedFilePath: String,
    val mediaTitle: String,
    val addedTimestamp: Long,
)
