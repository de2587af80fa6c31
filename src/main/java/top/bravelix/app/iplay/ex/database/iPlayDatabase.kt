/*
 * Declares the Room database: the seven entity tables it holds, its schema version, and one
 * accessor per DAO that Room's implementation must supply. NetworkConnection, a domain model, is
 * stored directly as a table.
 */
package top.bravelix.app.iplay.ex.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import top.bravelix.app.iplay.ex.database.converters.NetworkProtocolConverter
import top.bravelix.app.iplay.ex.database.dao.ExternalSubtitleDao
import top.bravelix.app.iplay.ex.database.dao.NetworkConnectionDao
import top.bravelix.app.iplay.ex.database.dao.PlaybackStateDao
import top.bravelix.app.iplay.ex.database.dao.PlaylistDao
import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao
import top.bravelix.app.iplay.ex.database.dao.VideoMetadataDao
import top.bravelix.app.iplay.ex.database.entities.ExternalSubtitleEntity
import top.bravelix.app.iplay.ex.database.entities.PlaybackStateEntity
import top.bravelix.app.iplay.ex.database.entities.PlaylistEntity
import top.bravelix.app.iplay.ex.database.entities.PlaylistItemEntity
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity
import top.bravelix.app.iplay.ex.database.entities.VideoMetadataEntity
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection

/**
 * The app's local database. Its implementation, iPlayDatabase_Impl, is kept by hand beside it, so
 * a schema change means a new version there as well.
 */
@Database(
    entities = [
        PlaybackStateEntity::class,
        RecentlyPlayedEntity::class,
        ExternalSubtitleEntity::class,
        VideoMetadataEntity::class,
        NetworkConnection::class,
        PlaylistEntity::class,
        PlaylistItemEntity::class,
    ],
    version = 7,
    exportSchema = false,
)
/**
 * Registered at database level, so Room may apply the converter in every entity and DAO of this
 * database.
 */
@TypeConverters(NetworkProtocolConverter::class)
abstract class iPlayDatabase : RoomDatabase() {
    /**
     * The name differs from the type: this returns the PlaybackStateDao, which DatabaseModule
     * passes to PlaybackStateRepository.
     */
    abstract fun videoDataDao(): PlaybackStateDao
    abstract fun recentlyPlayedDao(): RecentlyPlayedDao
    abstract fun externalSubtitleDao(): ExternalSubtitleDao
    abstract fun videoMetadataDao(): VideoMetadataDao
    abstract fun networkConnectionDao(): NetworkConnectionDao
    abstract fun playlistDao(): PlaylistDao
}
