package top.bravelix.app.iplay.ex.utils.history

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import org.koin.java.KoinJavaComponent
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.database.repository.VideoMetadataCacheRepository

/**
 * Recently played lookups for code outside Koin components (launchers, FAB loaders).
 */
object RecentlyPlayedOps {
    private val dao get() = KoinJavaComponent.get<iPlayDatabase>(iPlayDatabase::class.java).recentlyPlayedDao()

    suspend fun getLastPlayedEntity(): RecentlyPlayedEntity? = dao.getLastPlayed()

    suspend fun hasRecentlyPlayed(): Boolean = dao.count() > 0

    /**
     * Records that the player started uri, as the player intent describes it (title, launch_source,
     * playlist_id). A local file is kept by its path, with its size and what its metadata says.
     */
    suspend fun recordPlay(context: Context, intent: Intent, uri: Uri) {
        val file = if (uri.scheme == null || uri.scheme == "file") uri.path?.let(::File) else null
        val metadata = file?.takeIf { it.isFile }?.let {
            KoinJavaComponent.get<VideoMetadataCacheRepository>(VideoMetadataCacheRepository::class.java).getOrExtractMetadata(it, uri, it.name)
        }
        dao.insert(
            RecentlyPlayedEntity(
                filePath = file?.path ?: uri.toString(),
                fileName = file?.name ?: uri.lastPathSegment ?: uri.toString(),
                videoTitle = intent.getStringExtra("title"),
                duration = metadata?.durationMs ?: 0,
                fileSize = file?.length() ?: 0,
                width = metadata?.width ?: 0,
                height = metadata?.height ?: 0,
                timestamp = System.currentTimeMillis(),
                launchSource = intent.getStringExtra("launch_source"),
                playlistId = intent.getIntExtra("playlist_id", -1).takeIf { it >= 0 },
            )
        )
    }
}
