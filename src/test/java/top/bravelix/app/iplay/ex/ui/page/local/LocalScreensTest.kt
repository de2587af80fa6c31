/*
 * Renders the local media screens in a ComponentActivity whose content always shows the last entry
 * of a NavBackStack. The back stack is handed to the screens through LocalBackStack, so a tap on a
 * screen pushes the next one. The test taps by finding a semantics node that has both the wanted
 * text and an OnClick action and calling that action. It then checks the top of the back stack and
 * waits until the expected texts appear. nodes walks the view tree to each Compose root, lays it
 * out and returns its semantics nodes, and texts collects the unmerged text of those nodes. Native
 * graphics mode is on, and Koin is stopped after the test.
 */
package top.bravelix.app.iplay.ex.ui.page.local

import android.os.Environment
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation3.runtime.NavBackStack
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.filesystem.FileSystemBrowserRootScreen
import top.bravelix.app.iplay.ex.ui.page.folderlist.FolderListScreen
import top.bravelix.app.iplay.ex.ui.page.hub.HubScreen
import top.bravelix.app.iplay.ex.ui.page.playlist.PlaylistScreen
import top.bravelix.app.iplay.ex.ui.page.recentlyplayed.RecentlyPlayedScreen
import top.bravelix.app.iplay.ex.ui.page.videolist.VideoListScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/**
 * The local media screens on the app's back stack, as the hub pushes them: the hub opens the folder list, which opens a
 * folder's videos; the file browser, playlists and recently played show their content.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalScreensTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun screensShowFoldersVideosPlaylistsAndHistory() {
        // The cache is cleared so the screens scan the three files written below.
        MediaFileRepository.clearCache()
        val root = Environment.getExternalStorageDirectory()
        listOf("Movies/a.mp4", "Movies/b.mp4", "top.mp4").forEach { TestVideos.write(File(root, it)) }
        // The hub is the only entry at first, so it is what the content shows.
        val backStack = NavBackStack<Screen>(HubScreen)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The content reads backStack.last(), so each entry pushed later changes the screen that
        // is shown.
        activity.setContent { CompositionLocalProvider(LocalBackStack provides backStack) { backStack.last().Content() } }
        val view = activity.window.decorView

        // The hub (the site menu's Hub, titled so) lists the local pages; its Folders card opens the folder list.
        TestVideos.awaitMain { texts(view).containsAll(listOf("Hub", "Folders")) }
        // Merged nodes are searched here, so the card's text and its click action sit on the same
        // node.
        nodes(view).first { "Folders" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(backStack.last() is FolderListScreen)
        TestVideos.awaitMain { "Movies" in texts(view) }
        nodes(view).first { "Movies" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(backStack.last() is VideoListScreen)
        TestVideos.awaitMain { texts(view).containsAll(listOf("a.mp4", "b.mp4")) }

        // These screens are pushed directly rather than by a tap.
        backStack.add(FileSystemBrowserRootScreen)
        TestVideos.awaitMain { texts(view).containsAll(listOf("Local files", "Movies", "top.mp4")) }
        backStack.add(PlaylistScreen)
        TestVideos.awaitMain { texts(view).containsAll(listOf("Playlists", "Create Playlist")) }
        backStack.add(RecentlyPlayedScreen)
        // Nothing has been played in this test, so recently played shows its empty message.
        TestVideos.awaitMain { texts(view).containsAll(listOf("Recently played", "Nothing played yet")) }
    }

    /**
     * Unmerged nodes give each piece of text separately, so a single label can be matched.
     */
    private fun texts(view: View) = nodes(view, merged = false).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    /**
     * measureAndLayoutForTest runs before the semantics are read, so they reflect the latest
     * composition; views that are not view groups or Compose roots add nothing.
     */
    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
