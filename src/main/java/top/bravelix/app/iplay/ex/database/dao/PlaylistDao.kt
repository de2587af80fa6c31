package top.bravelix.app.iplay.ex.database.dao

import androidx.room.Dao
import androidx.room.Query
import top.bravelix.app.iplay.ex.database.entities.PlaylistEntity
import top.bravelix.app.iplay.ex.database.entities.PlaylistItemEntity

@Dao
interface PlaylistDao {
  @Query("SELECT * FROM PlaylistEntity WHERE id = :playlistId LIMIT 1")
  suspend fun getPlaylistById(playlistId: Int): PlaylistEntity?

  /**
   * Items in playlist order.
   */
  @Query("SELECT * FROM PlaylistItemEntity WHERE playlistId = :playlistId ORDER BY position ASC")
  suspend fun getPlaylistItems(playlistId: Int): List<PlaylistItemEntity>

  @Query("SELECT COUNT(*) FROM PlaylistItemEntity WHERE playlistId = :playlistId")
  suspend fun getPlaylistItemCount(playlistId: Int): Int
}
