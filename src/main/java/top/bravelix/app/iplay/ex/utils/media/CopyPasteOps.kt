package top.bravelix.app.iplay.ex.utils.media

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.domain.media.model.Video

/**
 * Copies or moves local video files into a directory.
 */
object CopyPasteOps {
    private val log by logger()

    sealed interface OperationType {
        data object Copy : OperationType
        data object Move : OperationType
    }

    /**
     * Returns how many files were copied; an existing file of the same name is not overwritten.
     */
    suspend fun copyFiles(context: Context, videos: List<Video>, destinationPath: String): Int =
        transfer(videos, destinationPath) { source, target -> source.copyTo(target) }

    /**
     * Returns how many files were moved. A rename is tried first; across file systems the file is
     * copied and the source deleted.
     */
    suspend fun moveFiles(context: Context, videos: List<Video>, destinationPath: String): Int =
        transfer(videos, destinationPath) { source, target ->
            if (target.exists() || !source.renameTo(target)) {
                source.copyTo(target)
                if (!source.delete()) throw IOException("Cannot delete ${source.path}")
            }
        }

    private suspend fun transfer(videos: List<Video>, destinationPath: String, action: (File, File) -> Unit): Int = withContext(Dispatchers.IO) {
        val destination = File(destinationPath).apply { mkdirs() }
        var done = 0
        for (video in videos) {
            val source = File(video.path)
            val target = File(destination, source.name)
            // Copying or moving a file onto itself would destroy it.
            if (source.canonicalPath == target.canonicalPath) continue
            try {
                action(source, target)
                done++
            } catch (e: Exception) {
                log.error("Cannot transfer ${source.path} to $destinationPath", e)
            }
        }
        if (done > 0) {
            MediaFileRepository.clearCache()
            MediaLibraryEvents.notifyChanged()
        }
        done
    }
}
