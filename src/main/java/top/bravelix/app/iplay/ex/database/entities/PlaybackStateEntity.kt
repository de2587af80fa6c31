package top.bravelix.app.iplay.ex.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Player state kept per media title (display name), not per path.
 */
@Entity
data class PlaybackStateEntity(
    @PrimaryKey
    val mediaTitle: String,
    val lastPosition: Int,
    val playbackSpeed: Double,
    val sid: String,
    val subDelay: Int,
    val subSpeed: Double,
    val secondarySid: String,
    val secondarySubDelay: Int,
    val aid: String,
    val audioDelay: Int,
    val timeRemaining: Int,
)
