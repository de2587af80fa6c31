/*
 * Finds local videos by walking external storage and turns each file into a Video, with duration
 * and resolution taken from VideoMetadataCacheRepository. getAllVideoFolders walks the whole tree
 * once per show-hidden flag and keeps the result in folderCache until clearCache is called.
 * getVideosInFolder and getVideosForBuckets list files directly in given directories and are not
 * cached. Both paths share the videoFiles filter and build each Video with toVideo. Every public
 * suspend call runs on the IO dispatcher.
 */
@file:JvmName("MediaFileRepositoryKt")

package top.bravelix.app.iplay.Repository

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.format.DateUtils
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import top.bravelix.app.iplay.ex.database.repository.VideoMetadataCacheRepository
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder

private val log by logger()

/**
 * Local videos found by walking external storage. A folder ("bucket") is a directory holding
 * video files, and its bucket id is the directory path.
 */
object MediaFileRepository {
    private val videoExtensions = setOf("mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "3gp", "ts", "m2ts", "mpg", "mpeg", "rmvb")

    // Folder scans keyed by the show-hidden flag; a full walk is slow, so it is kept until
    // clearCache.
    private val folderCache = ConcurrentHashMap<Boolean, List<VideoFolder>>()

    fun clearCache() = folderCache.clear()

    suspend fun getAllVideoFolders(context: Context, showHidden: Boolean): List<VideoFolder> = withContext(Dispatchers.IO) {
        // A cached list is returned as is, even if files changed since; only clearCache forces a
        // new walk.
        folderCache[showHidden]?.let { return@withContext it }
        val folders = mutableListOf<VideoFolder>()
        val root = Environment.getExternalStorageDirectory()
        // onEnter decides whether the walk descends into a directory. The root is always entered,
        // and with showHidden false, dot-named directories and everything under them are skipped.
        // The root itself passes the directory filter, so videos stored directly in it form a
        // folder too.
        root.walkTopDown()
            .onEnter { it == root || showHidden || !it.name.startsWith(".") }
            .filter { it.isDirectory }
            .forEach { dir ->
                val videos = videoFiles(dir, showHidden)
                // Directories with no matching files are left out, so every folder has a
                // videoCount of at least 1.
                if (videos.isNotEmpty()) {
                    val items = videos.map { toVideo(context, it) }
                    // lastAccessed is the directory's modification time cut to whole seconds, for
                    // example 5500 ms becomes 5. parent falls back to an empty string when the
                    // path has no parent.
                    folders += VideoFolder(
                        path = dir.path,
                        name = dir.name,
                        parent = dir.parent ?: "",
                        videoCount = items.size,
                        totalSize = items.sumOf { it.size },
                        totalDuration = items.sumOf { it.duration },
                        lastAccessed = dir.lastModified() / 1000,
                    )
                }
            }
        log.debug("Found ${folders.size} video folders under $root")
        // The list is stored under its flag before being returned, so the next call with the same
        // flag skips the walk.
        folders.also { folderCache[showHidden] = it }
    }

    suspend fun getVideosInFolder(context: Context, bucketId: String): List<Video> =
        getVideosForBuckets(context, setOf(bucketId))

    /**
     * The videos directly inside each bucket directory, in bucket order then by name.
     */
    suspend fun getVideosForBuckets(context: Context, bucketIds: Set<String>): List<Video> = withContext(Dispatchers.IO) {
        // Every bucket is listed with hidden files included, whatever the folder setting. A path
        // that is missing or is not a directory gives no videos, because listFiles returns null
        // there.
        bucketIds.flatMap { bucket -> videoFiles(File(bucket), showHidden = true).map { toVideo(context, it) } }
    }

    // Only direct children are checked, and the extension is compared in lowercase, so Clip.MP4
    // counts. Sorting by lowercase name puts b.mp4 before C.mp4.
    private fun videoFiles(dir: File, showHidden: Boolean): List<File> =
        dir.listFiles { f -> f.isFile && f.extension.lowercase() in videoExtensions && (showHidden || !f.name.startsWith(".")) }
            ?.sortedBy { it.name.lowercase() }
            .orEmpty()

    private suspend fun toVideo(context: Context, file: File): Video {
        val uri = Uri.fromFile(file)
        // The repository is looked up from Koin for every file. When it gives no metadata,
        // duration, width and height fall back to 0.
        val metadata = KoinJavaComponent.get<VideoMetadataCacheRepository>(VideoMetadataCacheRepository::class.java)
            .getOrExtractMetadata(file, uri, file.name)
        val duration = metadata?.durationMs ?: 0L
        val width = metadata?.width ?: 0
        val height = metadata?.height ?: 0
        val parent = file.parentFile
        return Video(
            id = file.absolutePath.hashCode().toLong(),
            title = file.nameWithoutExtension,
            displayName = file.name,
            path = file.path,
            uri = uri,
            duration = duration,
            formattedDuration = DateUtils.formatElapsedTime(duration / 1000),
            size = file.length(),
            formattedSize = Formatter.formatFileSize(context, file.length()),
            dateAdded = file.lastModified() / 1000,
            dateModified = file.lastModified() / 1000,
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "video/*",
            folderId = parent?.path ?: "",
            folderName = parent?.name ?: "",
            width = width,
            height = height,
            fps = metadata?.fps ?: 0f,
            formattedResolution = if (width > 0 && height > 0) "${width}x$height" else "--",
            thumbnailUri = null,
        )
    }
}
