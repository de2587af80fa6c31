/*
 * Declares suspending Room access to saved playback state, where every query finds rows by their
 * mediaTitle text, so the title acts as the key for reading, deleting and renaming.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import top.bravelix.app.iplay.ex.database.entities.PlaybackStateEntity

@Dao
interface PlaybackStateDao {
  @Upsert
  suspend fun upsert(playbackStateEntity: PlaybackStateEntity)

  /**
   * LIMIT 1 returns the first matching row, or null when no row has this title.
   */
  @Query("SELECT * FROM PlaybackStateEntity WHERE mediaTitle = :mediaTitle LIMIT 1")
  suspend fun getVideoDataByTitle(mediaTitle: String): PlaybackStateEntity?

  // 清除所有播放状态
  @Query("DELETE FROM PlaybackStateEntity")
  suspend fun clearAllPlaybackStates()
  
  // 删除特定视频的播放状态
  @Query("DELETE FROM PlaybackStateEntity WHERE mediaTitle = :mediaTitle")
  suspend fun deleteByTitle(mediaTitle: String)

  // 更新媒体标题
  @Query("""
    UPDATE PlaybackStateEntity 
    SET mediaTitle = :newTitle 
    WHERE mediaTitle = :oldTitle
  """)
  /**
   * Every row titled oldTitle takes newTitle, and if no row matches, the table is left unchanged.
   */
  suspend fun updateMediaTitle(oldTitle: String, newTitle: String)
}
