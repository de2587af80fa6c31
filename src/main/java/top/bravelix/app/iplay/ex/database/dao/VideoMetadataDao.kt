/*
 * Declares the Room queries on the video_metadata_cache table, keyed by file path: read one row,
 * write one, list all paths, and delete by path or by age.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import top.bravelix.app.iplay.ex.database.entities.VideoMetadataEntity

@Dao
interface VideoMetadataDao {
  @Query("SELECT * FROM video_metadata_cache WHERE path = :path LIMIT 1")
  suspend fun get(path: String): VideoMetadataEntity?

  /**
   * Inserts, or rewrites the row with the same path.
   */
  @Upsert
  suspend fun upsert(entity: VideoMetadataEntity)

  @Query("SELECT path FROM video_metadata_cache")
  suspend fun getAllPaths(): List<String>

  @Query("DELETE FROM video_metadata_cache WHERE path = :path")
  suspend fun deleteByPath(path: String)

  /**
   * The comparison is strict, so a row scanned exactly at timestamp stays.
   */
  @Query("DELETE FROM video_metadata_cache WHERE lastScanned < :timestamp")
  suspend fun deleteScannedBefore(timestamp: Long): Int
}
