/*
 * A named playlist; the database assigns its id when it is inserted with 0.
 */
package top.bravelix.app.iplay.ex.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val name: String,
    val createdAt: Long,
    val updatedAt: Long,
)
