/*
 * Base for the local browser view models: subclasses supply refresh, and the shared file
 * operations run on the IO dispatcher, change the files, keep the saved playback state in line and
 * then run one common change step.
 */
package top.bravelix.app.iplay.ex.ui.page.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.utils.media.MediaLibraryEvents

/**
 * What the local browsers (folders, a folder's videos, the file system) share: reloading, and
 * deleting and renaming video files with the playback state kept by display name.
 */
abstract class BaseBrowserViewModel(application: Application) : AndroidViewModel(application) {
    private val log by logger()
    /**
     * A getter, so the DAO is looked up from Koin on every access.
     */
    private val playbackStateDao get() = KoinJavaComponent.get<iPlayDatabase>(iPlayDatabase::class.java).videoDataDao()

    abstract fun refresh()

    /**
     * Returns (deleted, failed).
     */
    suspend fun deleteVideos(videos: List<Video>): Pair<Int, Int> = withContext(Dispatchers.IO) {
        var deleted = 0
        for (video in videos) {
            if (File(video.path).delete()) {
                deleted++
                playbackStateDao.deleteByTitle(video.displayName)
            } else {
                log.warn("Cannot delete {}", video.path)
            }
        }
        // Nothing is refreshed when no file was deleted.
        if (deleted > 0) changed()
        // Example: three videos with one file that cannot be deleted give (2, 1) and a single
        // change step.
        deleted to videos.size - deleted
    }

    /**
     * newName is the whole file name; the saved playback state follows the file.
     */
    suspend fun renameVideo(video: Video, newName: String): Result<Unit> = withContext(Dispatchers.IO) {
        // The name checks run inside runCatching, so a bad name comes back as a failed Result, and
        // they run before the disk is touched; "a/b.mp4" fails without any rename.
        runCatching {
            val source = File(video.path)
            val target = File(source.parentFile, newName)
            if (newName.isBlank() || newName.contains('/')) throw IOException("Invalid name: $newName")
            if (target.exists()) throw IOException("${target.name} already exists")
            if (!source.renameTo(target)) throw IOException("Cannot rename ${source.name}")
            // Runs only after the rename has succeeded.
            playbackStateDao.updateMediaTitle(video.displayName, newName)
            changed()
        }
    }

    /**
     * Called from inside withContext(Dispatchers.IO), so a subclass's refresh runs on the IO
     * dispatcher here.
     */
    private fun changed() {
        MediaFileRepository.clearCache()
        MediaLibraryEvents.notifyChanged()
        refresh()
    }
}
