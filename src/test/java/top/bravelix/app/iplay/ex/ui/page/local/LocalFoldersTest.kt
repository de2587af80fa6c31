/*
 * Runs three local-media view models and the tasks their screens use over real MP4 files in
 * Robolectric's external storage. setUp clears the media file cache, empties the storage root and
 * writes six videos: two in Movies, one in Movies/Series, one in Clips, one in the hidden .secret
 * folder and one at the root, plus a folder named Empty with no videos. Each test seeds playback
 * states through the database DAO, builds a view model and waits on the main looper until its flow
 * holds the expected content. It then selects, plays, renames, copies or deletes, and checks the
 * files on disk and the intent the activity started. Koin is stopped after each test.
 */
package top.bravelix.app.iplay.ex.ui.page.local

import android.app.Activity
import android.net.Uri
import android.os.Environment
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.database.entities.PlaybackStateEntity
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.FoldersPreferences
import top.bravelix.app.iplay.ex.ui.page.filesystem.FileSystemBrowserViewModel
import top.bravelix.app.iplay.ex.ui.page.filesystem.playSelectedFolders
import top.bravelix.app.iplay.ex.ui.page.folderlist.FolderListViewModel
import top.bravelix.app.iplay.ex.ui.page.folderlist.PlaySelectedFoldersTask
import top.bravelix.app.iplay.ex.ui.page.folderlist.deleteFolderVideos
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager
import top.bravelix.app.iplay.ex.ui.page.videolist.VideoListViewModel
import top.bravelix.app.iplay.ex.ui.page.videolist.transferVideos
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.utils.media.CopyPasteOps
import androidx.compose.runtime.mutableStateOf

/**
 * Video folders, a folder's videos and the file-system browser over small MP4 files in external
 * storage, through their view models and the tasks their screens run.
 */
@RunWith(RobolectricTestRunner::class)
class LocalFoldersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    // The screens start the player from their activity.
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val root get() = Environment.getExternalStorageDirectory()
    /**
     * Looked up anew on each use, so it always belongs to the current test's Koin context.
     */
    private val playbackStates get() = KoinJavaComponent.get<iPlayDatabase>(iPlayDatabase::class.java).videoDataDao()

    @Before
    fun setUp() {
        // Clearing the cache keeps a scan from an earlier test from standing in for the files
        // written below.
        MediaFileRepository.clearCache()
        // The host may hand a test the storage an earlier test of this class left.
        root.listFiles()?.forEach { it.deleteRecursively() }
        listOf("Movies/a.mp4", "Movies/b.mp4", "Movies/Series/s1.mp4", "Clips/c.mp4", ".secret/d.mp4", "top.mp4").forEach { TestVideos.write(File(root, it)) }
        // Empty holds no video, which lets the browser test show that such folders are left out.
        File(root, "Empty").mkdirs()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Only the title, position and remaining time vary; every other field is fixed. For example,
     * position 30 and remaining 90 later show as 25 percent progress, which is 30 out of 30 + 90.
     */
    private fun state(title: String, position: Int, remaining: Int) =
        PlaybackStateEntity(title, position, 1.0, "", 0, 1.0, "", 0, "", 0, remaining)

    @Test
    fun folderListLeavesOutBlacklistedAndHiddenFoldersCountsNewVideosAndPlaysOrDeletesSelected() = runBlocking {
        // Clips is blacklisted by its full path under the storage root.
        KoinJavaComponent.get<FoldersPreferences>(FoldersPreferences::class.java).blacklistedFolders.set(setOf(File(root, "Clips").path))
        // Giving b.mp4 a playback state is what stops it from counting as new.
        playbackStates.upsert(state("b.mp4", 10, 10))
        val viewModel = FolderListViewModel(app)
        // Three folders remain: Movies, Series and the root itself, which holds top.mp4.
        TestVideos.awaitMain { viewModel.foldersWithNewCount.value.size == 3 }
        // Played b.mp4 is not new; the blacklisted and the hidden folder are left out.
        assertEquals(
            setOf("Movies" to 1, "Series" to 1, root.name to 1),
            viewModel.foldersWithNewCount.value.map { it.folder.name to it.newVideoCount }.toSet(),
        )

        KoinJavaComponent.get<AppearancePreferences>(AppearancePreferences::class.java).showHiddenFiles.set(true)
        // The scan is run again after the preference change, and the wait below ends once .secret
        // appears.
        viewModel.refresh()
        TestVideos.awaitMain { viewModel.videoFolders.value.any { it.name == ".secret" } }

        val movies = viewModel.videoFolders.value.first { it.name == "Movies" }
        // The selection is keyed by bucketId and reads the current folders from the view model.
        val selection = SelectionManager<VideoFolder, String>({ viewModel.videoFolders.value }, { it.bucketId }, app, MainScope(), { 0 to 0 })
        selection.toggle(movies)
        PlaySelectedFoldersTask(selection, activity).run()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        // Only the two videos directly in Movies are played; Series' s1.mp4 is not in the
        // playlist, whereas the file browser's play includes it.
        assertEquals(listOf("a.mp4", "b.mp4"), intent.getParcelableArrayListExtra("playlist", Uri::class.java)!!.map { it.lastPathSegment })
        // Playing the selection also ends selection mode.
        assertFalse(selection.isInSelectionMode)

        // Deleting the folder's two videos returns 2 first; the single-video delete in the next
        // test returns 1 there.
        assertEquals(2 to 0, deleteFolderVideos(app, viewModel, listOf(movies)))
        assertFalse(File(root, "Movies/a.mp4").exists())
        // Once its videos are gone, Movies drops out of the folder list.
        TestVideos.awaitMain { viewModel.videoFolders.value.none { it.name == "Movies" } }
    }

    @Test
    fun videoListShowsProgressRenamesWithItsStateAndCopies() = runBlocking {
        playbackStates.upsert(state("a.mp4", 30, 90))
        val viewModel = VideoListViewModel(app, File(root, "Movies").path)
        TestVideos.awaitMain { viewModel.videos.value.size == 2 }
        // a.mp4 has position 30 and remaining 90, giving 25; b.mp4 has no playback state, so it
        // has no progress.
        assertEquals(listOf(25f, null), viewModel.videos.value.map { it.progressPercentage })

        val a = viewModel.videos.value.first().video
        // Renaming onto the name of an existing file fails.
        assertTrue(viewModel.renameVideo(a, "b.mp4").isFailure)
        assertTrue(viewModel.renameVideo(a, "renamed.mp4").isSuccess)
        // The playback state follows the file to its new name.
        assertEquals(30, playbackStates.getVideoDataByTitle("renamed.mp4")?.lastPosition)
        // The list shows the new name once the view model has scanned the folder again.
        TestVideos.awaitMain { viewModel.videos.value.map { it.video.displayName } == listOf("b.mp4", "renamed.mp4") }

        val b = viewModel.videos.value.first().video
        // The Copies folder did not exist before; after the copy it holds b.mp4.
        transferVideos(mutableStateOf(CopyPasteOps.OperationType.Copy), app, listOf(b), File(root, "Copies").path)
        // A copy leaves the source file where it was.
        assertTrue(File(root, "Copies/b.mp4").exists() && File(root, "Movies/b.mp4").exists())
        assertEquals(1 to 0, viewModel.deleteVideos(listOf(b)))
        assertFalse(File(root, "Movies/b.mp4").exists())
    }

    @Test
    fun fileBrowserListsFoldersWithVideosBelowThenVideosAndPlaysAFolderAsPlaylist() = runBlocking {
        // The browser starts at the storage root.
        val viewModel = FileSystemBrowserViewModel(app, root.path)
        TestVideos.awaitMain { viewModel.items.value.isNotEmpty() }
        val items = viewModel.items.value
        // Empty holds no video and .secret is hidden; Movies counts the videos of Series too.
        assertEquals(listOf("Clips" to 1, "Movies" to 3), items.filterIsInstance<FileSystemItem.Folder>().map { it.name to it.videoCount })
        // Folders are listed before videos, and only top.mp4 lies directly in the root.
        assertEquals(listOf("top.mp4"), items.filterIsInstance<FileSystemItem.VideoFile>().map { it.name })

        val movies = items.filterIsInstance<FileSystemItem.Folder>().first { it.name == "Movies" }
        // The selection holds only Movies and is keyed by path.
        val selection = SelectionManager<FileSystemItem.Folder, String>({ listOf(movies) }, { it.path }, app, MainScope(), { 0 to 0 })
        selection.toggle(movies)
        playSelectedFolders(selection, activity)
        val intent = shadowOf(activity).nextStartedActivity
        // Playing a folder from the browser includes the videos of its subfolders, here Series'
        // s1.mp4.
        assertEquals(listOf("a.mp4", "b.mp4", "s1.mp4"), intent.getParcelableArrayListExtra("playlist", Uri::class.java)!!.map { it.lastPathSegment })
        // The intent's data is the first video in the playlist.
        assertEquals(Uri.fromFile(File(root, "Movies/a.mp4")), intent.data)
    }
}
