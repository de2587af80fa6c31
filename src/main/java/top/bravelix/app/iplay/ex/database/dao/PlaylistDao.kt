/*
 * Room DAO for playlists (PlaylistEntity) and their entries (PlaylistItemEntity), linked by
 * playlistId. Items are reordered by their id, but removed and marked played by playlistId plus
 * filePath. updatedAt orders observePlaylists, and renamePlaylist and touchPlaylist set it from
 * the caller's timestamp.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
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

  /**
   * Counts 0 for a playlist id with no items or with no playlist at all.
   */
  @Query("SELECT COUNT(*) FROM PlaylistItemEntity WHERE playlistId = :playlistId")
  suspend fun getPlaylistItemCount(playlistId: Int): Int

  /**
   * Most recently changed first.
   */
  @Query("SELECT * FROM PlaylistEntity ORDER BY updatedAt DESC")
  fun observePlaylists(): Flow<List<PlaylistEntity>>

  @Insert
  suspend fun insertPlaylist(playlist: PlaylistEntity): Long

  @Query("UPDATE PlaylistEntity SET name = :name, updatedAt = :updatedAt WHERE id = :playlistId")
  suspend fun renamePlaylist(playlistId: Int, name: String, updatedAt: Long)

  @Query("UPDATE PlaylistEntity SET updatedAt = :updatedAt WHERE id = :playlistId")
  suspend fun touchPlaylist(playlistId: Int, updatedAt: Long)

  /**
   * Deletes only the PlaylistEntity row; this query touches no items.
   */
  @Query("DELETE FROM PlaylistEntity WHERE id = :playlistId")
  suspend fun deletePlaylist(playlistId: Int)

  @Insert
  suspend fun insertItem(item: PlaylistItemEntity): Long

  /**
   * -1 for an empty playlist.
   */
  @Query("SELECT COALESCE(MAX(position), -1) FROM PlaylistItemEntity WHERE playlistId = :playlistId")
  suspend fun getMaxPosition(playlistId: Int): Int

  /**
   * Removes every item of that playlist with this filePath, so duplicate entries of one file go
   * together.
   */
  @Query("DELETE FROM PlaylistItemEntity WHERE playlistId = :playlistId AND filePath = :filePath")
  suspend fun removeItem(playlistId: Int, filePath: String)

  @Query("UPDATE PlaylistItemEntity SET position = :position WHERE id = :itemId")
  suspend fun updateItemPosition(itemId: Int, position: Int)

  /**
   * playCount is increased in SQL, so each call adds one to every matching item without reading it
   * first.
   */
  @Query("UPDATE PlaylistItemEntity SET lastPlayedAt = :playedAt, playCount = playCount + 1 WHERE playlistId = :playlistId AND filePath = :filePath")
  suspend fun updatePlayHistory(playlistId: Int, filePath: String, playedAt: Long)
}
