package top.bravelix.app.iplay.ex.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import top.bravelix.app.iplay.ex.database.entities.ExternalSubtitleEntity

/**
 * Access to ExternalSubtitleEntity: the subtitles the player copied into its cache, per media title.
 */
@Dao
interface ExternalSubtitleDao {
  @Insert
  suspend fun insert(externalSubtitleEntity: ExternalSubtitleEntity)

  @Query("SELECT * FROM ExternalSubtitleEntity WHERE mediaTitle = :mediaTitle ORDER BY addedTimestamp")
  suspend fun getSubtitlesForMedia(mediaTitle: String): List<ExternalSubtitleEntity>

  @Query("DELETE FROM ExternalSubtitleEntity WHERE cachedFilePath = :cachedFilePath")
  suspend fun deleteByCachedFilePath(cachedFilePath: String)
}
