/*
 * Declares the Room queries over the play-history table, which RecentlyPlayedDao_Impl implements.
 * Two Flow queries list plays or playlists newest first, one-shot reads return the latest row and
 * the row count, and the rest clear all rows or insert one play.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity

@Dao
interface RecentlyPlayedDao {
  /**
   * A playlist's latest play time, taken over all of its rows.
   */
  data class RecentlyPlayedPlaylistInfo(val playlistId: Int, val timestamp: Long)

  @Query("SELECT * FROM RecentlyPlayedEntity ORDER BY timestamp DESC LIMIT :limit")
  fun observeRecentlyPlayed(limit: Int): Flow<List<RecentlyPlayedEntity>>

  /**
   * Groups plays by playlist so each playlist appears once, with its newest play time; plays that
   * came from no playlist are skipped.
   */
  @Query("SELECT playlistId, MAX(timestamp) AS timestamp FROM RecentlyPlayedEntity WHERE playlistId IS NOT NULL GROUP BY playlistId ORDER BY timestamp DESC LIMIT :limit")
  fun observeRecentlyPlayedPlaylists(limit: Int): Flow<List<RecentlyPlayedPlaylistInfo>>

  @Query("SELECT * FROM RecentlyPlayedEntity ORDER BY timestamp DESC LIMIT 1")
  suspend fun getLastPlayed(): RecentlyPlayedEntity?

  @Query("SELECT COUNT(*) FROM RecentlyPlayedEntity")
  suspend fun count(): Int

  @Query("DELETE FROM RecentlyPlayedEntity")
  suspend fun deleteAll()

  @Insert
  suspend fun insert(entity: RecentlyPlayedEntity): Long
}
