/*
 * Checks the local video repository's folder scan, and moves through CopyPasteOps, against
 * Robolectric's external storage. Each test starts from a fresh layout: Movies holds a 10-byte
 * a.mp4 and a text file, and the hidden .private holds a 20-byte b.mkv. The repository cache is
 * cleared before the files are written. The move tests scan the folders before they list the
 * videos in Movies and move one.
 */
package top.bravelix.app.iplay.Repository

import android.os.Environment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.bravelix.app.iplay.ex.utils.media.CopyPasteOps

@RunWith(RobolectricTestRunner::class)
class MediaFileRepositoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val root get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        // Clears cached scan results so that folders from an earlier test do not show up in this
        // one.
        MediaFileRepository.clearCache()
        // The host may hand a test the storage an earlier test of this class left.
        root.listFiles()?.forEach { it.deleteRecursively() }
        File(root, "Movies").mkdirs()
        File(root, "Movies/a.mp4").writeBytes(ByteArray(10))
        File(root, "Movies/notes.txt").writeText("not a video")
        File(root, ".private").mkdirs()
        File(root, ".private/b.mkv").writeBytes(ByteArray(20))
    }

    @After
    fun tearDown() {
        // Stops Koin after each test so the next test's application can start it again.
        stopKoin()
    }

    @Test
    fun foldersAreDirectoriesWithVideosAndHiddenOnesOnlyWhenAsked() = runBlocking {
        val visible = MediaFileRepository.getAllVideoFolders(app, showHidden = false)
        // bucketId is the folder's path. notes.txt is not counted, so Movies has one video of 10
        // bytes, and .private is left out because hidden folders were not asked for.
        assertEquals(listOf(File(root, "Movies").path), visible.map { it.bucketId })
        assertEquals(1, visible.single().videoCount)
        assertEquals(10L, visible.single().totalSize)

        val all = MediaFileRepository.getAllVideoFolders(app, showHidden = true)
        assertEquals(setOf("Movies", ".private"), all.map { it.name }.toSet())
    }

    @Test
    fun moveKeepsAFileOfTheSameNameAlreadyThere() = runBlocking {
        File(root, "Archive").mkdirs()
        File(root, "Archive/a.mp4").writeBytes(ByteArray(5))
        MediaFileRepository.getAllVideoFolders(app, showHidden = false)
        val video = MediaFileRepository.getVideosInFolder(app, File(root, "Movies").path).single()

        // moveFiles returns the number of files moved. It returns 0 here because Archive already
        // has an a.mp4: the 5-byte file there is kept and the source is not removed.
        assertEquals(0, CopyPasteOps.moveFiles(app, listOf(video), File(root, "Archive").path))
        assertEquals(5L, File(root, "Archive/a.mp4").length())
        assertTrue(File(root, "Movies/a.mp4").exists())
    }

    @Test
    fun movedVideoShowsUpInItsNewFolder() = runBlocking {
        MediaFileRepository.getAllVideoFolders(app, showHidden = false)
        val video = MediaFileRepository.getVideosInFolder(app, File(root, "Movies").path).single()

        // Archive does not exist in this test, and the move still succeeds, so the target folder
        // is created as the move needs it.
        val moved = CopyPasteOps.moveFiles(app, listOf(video), File(root, "Archive").path)

        assertEquals(1, moved)
        assertTrue(File(root, "Archive/a.mp4").exists())
        // The move clears the folder cache, so the next scan sees the new layout.
        assertEquals(listOf("Archive"), MediaFileRepository.getAllVideoFolders(app, showHidden = false).map { it.name })
    }
}
