/*
 * Tests playlists through PlaylistRepository and PlaylistDetailViewModel, and tests the recently
 * played entries that PlayerActivity records when it opens a file and that launchRecentlyPlayed
 * resumes. setUp clears the media file cache, writes three videos into Movies and makes
 * Robolectric's MediaPlayer shadow report a length of 60000 ms for any file. Repository calls run
 * inside runBlocking, and view model flows and recorded plays are awaited on the main looper.
 * Intents started by the activity are read from its shadow. Koin is stopped after each test.
 */
package top.bravelix.app.iplay.ex.ui.page.local

import android.content.Intent
import android.app.Activity
import android.net.Uri
import android.os.Environment
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.domain.recentlyplayed.repository.RecentlyPlayedRepository
import top.bravelix.app.iplay.ex.ui.page.filesystem.launchRecentlyPlayed
import top.bravelix.app.iplay.ex.ui.page.playlist.PlaylistDetailViewModel
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.utils.history.RecentlyPlayedOps

/**
 * Playlists through their repository and detail view model; recently played as the player records
 * it, and resumed from there.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistsAndHistoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    // The screens start the player from their activity.
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val root get() = Environment.getExternalStorageDirectory()
    private val playlists get() = KoinJavaComponent.get<PlaylistRepository>(PlaylistRepository::class.java)
    /**
     * The order a, b, c is what the indexes and the expected lists below rely on.
     */
    private val files get() = listOf("a.mp4", "b.mp4", "c.mp4").map { File(root, "Movies/$it") }

    @Before
    fun setUp() {
        MediaFileRepository.clearCache()
        files.forEach { TestVideos.write(it) }
        // The platform player (under the MPV stand-in) opens any file as a one-minute video.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun playlistAddsOnceReordersRemovesRenamesAndDeletesWithItsItems() = runBlocking {
        val id = playlists.createPlaylist("Trip")
        // Four paths are passed, with a.mp4 twice, and 3 is returned: the duplicate is added only
        // once.
        assertEquals(3, playlists.addToPlaylist(id, files.map { it.path } + files[0].path))
        val viewModel = PlaylistDetailViewModel(app, id)
        TestVideos.awaitMain { viewModel.videoItems.value.size == 3 }
        assertEquals(files.map { it.name }, viewModel.videoItems.value.map { it.video.displayName })

        // Moving index 2 to 0 turns a, b, c into c, a, b.
        viewModel.reorderPlaylistItems(2, 0)
        assertEquals(listOf("c.mp4", "a.mp4", "b.mp4"), playlists.getPlaylistItems(id).map { it.fileName })
        // After the reorder, the item at index 1 is a.mp4, which leaves c then b.
        viewModel.removeVideoFromPlaylist(viewModel.videoItems.value[1].video)
        assertEquals(listOf("c.mp4", "b.mp4"), playlists.getPlaylistItems(id).map { it.fileName })

        playlists.renamePlaylist(id, "Holiday")
        // The rename shows in the first list that observePlaylists emits.
        assertEquals(listOf("Holiday"), playlists.observePlaylists().first().map { it.name })
        playlists.deletePlaylist(id)
        // Deleting the playlist also removes its items, so the item count is 0.
        assertEquals(0, playlists.getPlaylistItemCount(id))
    }

    @Test
    fun playerRecordsEachPlayAndResumeStartsTheLastFileOrPlaylistItem() = runBlocking {
        val a = files[0]
        // The launch source extra is recorded with the entry.
        Robolectric.buildActivity(PlayerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(a)).putExtra("launch_source", "video_list")).setup()
        // The wait condition calls the suspend hasRecentlyPlayed inside its own runBlocking.
        TestVideos.awaitMain { runBlocking { RecentlyPlayedOps.hasRecentlyPlayed() } }
        val entry = KoinJavaComponent.get<RecentlyPlayedRepository>(RecentlyPlayedRepository::class.java).observeRecentlyPlayed(50).first().single()
        assertEquals(listOf(a.path, "a.mp4", "video_list"), listOf(entry.filePath, entry.fileName, entry.launchSource))
        // The recorded size equals the length of the file on disk.
        assertEquals(a.length(), entry.fileSize)

        launchRecentlyPlayed(activity)
        // With no playlist involved, resuming reopens the last played file.
        assertEquals(Uri.fromFile(a), shadowOf(activity).nextStartedActivity.data)

        // Played from a playlist: resuming reopens the playlist at its most recently played item.
        val id = playlists.createPlaylist("Trip")
        playlists.addToPlaylist(id, files.map { it.path })
        // This records b.mp4 as the playlist's most recently played item.
        playlists.updatePlayHistory(id, files[1].path)
        Robolectric.buildActivity(PlayerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(files[1])).putExtra("playlist_id", id)).setup()
        TestVideos.awaitMain { runBlocking { RecentlyPlayedOps.getLastPlayedEntity()?.playlistId == id } }
        launchRecentlyPlayed(activity)
        val resumed = shadowOf(activity).nextStartedActivity
        // Index 1 is b.mp4's place in the playlist, and all three items are passed along.
        assertEquals(1, resumed.getIntExtra("playlist_index", -1))
        assertEquals(Uri.fromFile(files[1]), resumed.data)
        assertEquals(3, resumed.getParcelableArrayListExtra("playlist", Uri::class.java)!!.size)
    }

    @Test
    fun recentlyPlayedLimitCountsDistinctFiles() = runBlocking {
        val dao = KoinJavaComponent.get<iPlayDatabase>(iPlayDatabase::class.java).recentlyPlayedDao()
        // Rows are inserted with timestamps 0, 1 and 2: a, then b twice.
        listOf("a", "b", "b").forEachIndexed { i, n -> dao.insert(RecentlyPlayedEntity(filePath = "/$n.mp4", fileName = "$n.mp4", timestamp = i.toLong())) }
        val recent = KoinJavaComponent.get<RecentlyPlayedRepository>(RecentlyPlayedRepository::class.java).observeRecentlyPlayed(2).first()
        // With a limit of 2, b is counted once and comes first as the newest; counting rows would
        // have returned b twice.
        assertEquals(listOf("b.mp4", "a.mp4"), recent.map { it.fileName })
    }
}
