package top.bravelix.app.iplay.ex.domain.subtitle.repository

import java.io.File
import top.bravelix.app.iplay.ex.database.dao.ExternalSubtitleDao
import top.bravelix.app.iplay.ex.database.entities.ExternalSubtitleEntity

/**
 * The subtitles the player copied into its cache, kept per media title so they come back when the
 * same media is played again.
 */
class ExternalSubtitleRepository(private val externalSubtitleDao: ExternalSubtitleDao) {
    suspend fun addSubtitle(originalUri: String, originalFileName: String, cachedFilePath: String, mediaTitle: String) {
        externalSubtitleDao.insert(
            ExternalSubtitleEntity(
                originalUri = originalUri,
                originalFileName = originalFileName,
                cachedFilePath = cachedFilePath,
                mediaTitle = mediaTitle,
                addedTimestamp = System.currentTimeMillis(),
            ),
        )
    }

    suspend fun getSubtitlesForMedia(mediaTitle: String): List<ExternalSubtitleEntity> =
        externalSubtitleDao.getSubtitlesForMedia(mediaTitle)

    /** Forgets the subtitle and deletes its cached copy. */
    suspend fun deleteSubtitle(cachedFilePath: String) {
        externalSubtitleDao.deleteByCachedFilePath(cachedFilePath)
        File(cachedFilePath).delete()
    }
}
