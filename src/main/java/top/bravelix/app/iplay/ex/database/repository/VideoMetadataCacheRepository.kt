package top.bravelix.app.iplay.ex.database.repository

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.bravelix.app.iplay.ex.database.dao.VideoMetadataDao
import top.bravelix.app.iplay.ex.database.entities.VideoMetadataEntity
import top.bravelix.app.iplay.ex.di.logger

/**
 * Caches what MediaMetadataRetriever reads from local files, keyed by path; a row is reused while
 * the file's size and modification time are unchanged.
 */
class VideoMetadataCacheRepository(
    private val context: Context,
    private val dao: VideoMetadataDao,
) {
    private val log by logger()

    data class VideoMetadata(
        val durationMs: Long,
        val width: Int,
        val height: Int,
        val fps: Float,
        val sizeBytes: Long,
    )

    /**
     * Returns null when the file can't be read as media; such files are not cached, so they are
     * tried again next time.
     */
    suspend fun getOrExtractMetadata(file: File, uri: Uri, fileName: String): VideoMetadata? = withContext(Dispatchers.IO) {
        val size = file.length()
        val dateModified = file.lastModified()
        dao.get(file.absolutePath)
            ?.takeIf { it.size == size && it.dateModified == dateModified }
            ?.let { return@withContext it.toMetadata() }

        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            fun read(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            val duration = read(MediaMetadataRetriever.METADATA_KEY_DURATION)
            var width = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
            var height = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            // Portrait recordings are stored rotated; report the size as shown.
            if (read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 == 90L) {
                width = height.also { height = width }
            }
            val frames = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)
            val fps = if (frames > 0 && duration > 0) frames * 1000f / duration else 0f
            val entity = VideoMetadataEntity(file.absolutePath, size, dateModified, duration, width, height, fps, System.currentTimeMillis())
            dao.upsert(entity)
            entity.toMetadata()
        } catch (e: Exception) {
            log.warn("Cannot read metadata of $fileName: ${e.message}")
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Drops rows of files that no longer exist and rows not refreshed for MAX_AGE_DAYS, so the
     * table doesn't keep growing with files the user has moved or deleted.
     */
    suspend fun performMaintenance() = withContext(Dispatchers.IO) {
        val expired = dao.deleteScannedBefore(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(MAX_AGE_DAYS))
        var missing = 0
        for (path in dao.getAllPaths()) {
            if (!File(path).exists()) {
                dao.deleteByPath(path)
                missing++
            }
        }
        log.debug("Metadata cache maintenance: $expired expired, $missing missing files removed")
    }

    private fun VideoMetadataEntity.toMetadata() = VideoMetadata(duration, width, height, fps, size)

    private companion object {
        const val MAX_AGE_DAYS = 30L
    }
}
