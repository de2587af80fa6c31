package top.bravelix.app.iplay.ex.ui.mediainfo

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The file write runs on the caller's dispatcher; only the intent or toast moves to Main.
 */
internal suspend fun MediaInfoActivity.writeAndShareMediaInfo(fileName: String, content: String) {
    try {
        // Create a temporary file
        val tempFile = File(cacheDir, "mediainfo_${fileName.substringBeforeLast('.')}.txt")

        // Write content to file
        tempFile.writeText(content)

        // Share using intent on Main thread
        withContext(Dispatchers.Main) {
            startShareIntent(tempFile, fileName)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showShareFailure(e)
        }
    }
}
