/*
 * Drives PlayerActivity on a clip served by a local FileServer and checks external tracks through
 * the activity's player and view model. Each test writes a file into the app's files directory and
 * opens the player with open(), which waits until the duration is known. It then hands the file's
 * Uri to the view model or reaches it through the Compose UI. The search test also serves a folder
 * of subtitle files with a SubdlServer and points the subtitle preferences at it.
 */
package top.bravelix.app.iplay.ex.ui.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.subdl.SubdlServer
import top.bravelix.app.iplay.ex.domain.subtitle.repository.ExternalSubtitleRepository
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences

/**
 * Subtitles and audio from outside the file: a picked subtitle is cached, loaded, kept for the
 * title and taken off again; a picked audio file joins the tracks; the subtitle search (against the
 * stand-in service) downloads and loads its pick.
 */
@RunWith(RobolectricTestRunner::class)
class ExternalTracksTest {
    /**
     * Started in setUp and stopped in tearDown. The clip is read once per test instance.
     */
    private val server = FileServer(mapOf("/movie.mp4" to FileServer.clip()))
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds one cue. The loaded copies are compared with it character for character.
     */
    private val srt = "1\n00:00:01,000 --> 00:00:03,000\nHello\n"

    @Before
    fun setUp() = server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)

    @After
    fun tearDown() = server.stop()

    /**
     * Each call builds a new activity on the same URL and returns once the file is open.
     */
    private fun open() = Robolectric.buildActivity(PlayerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/movie.mp4"))))
        .setup().get().also(::awaitOpen)

    @Test
    fun pickedSubtitleLoadsIsKeptForTheTitleAndRemoved() {
        val picked = File(app.filesDir, "picked.srt").apply { writeText(srt) }
        val activity = open()
        activity.viewModel.addSubtitle(Uri.fromFile(picked))
        awaitTrue { activity.player.subtitles().isNotEmpty() }
        // single fails unless exactly one track is loaded. external holds the cached copy's path;
        // that copy keeps the picked text, and its path maps to the picked file's name.
        val cached = activity.player.subtitles().single()
        assertTrue(cached.selected)
        assertEquals(srt, File(cached.external!!).readText())
        assertEquals(mapOf(cached.external to "picked.srt"), activity.viewModel.externalSubtitleMetadata.value)

        // The same title opened again gets its subtitle back.
        val again = open()
        awaitTrue { again.player.subtitles().isNotEmpty() }
        assertEquals(cached.external, again.player.subtitles().single().external)

        again.viewModel.removeExternalSubtitle(cached.external!!)
        // The deletion of the cached file is awaited before the track list and the repository are
        // checked.
        awaitTrue { !File(cached.external!!).exists() }
        assertTrue(again.player.subtitles().isEmpty())
        assertFalse(File(cached.external!!).exists())
        val repository = get<ExternalSubtitleRepository>(ExternalSubtitleRepository::class.java)
        // Stored subtitles are looked up by the served file's name.
        assertTrue(runBlocking { repository.getSubtitlesForMedia("movie.mp4") }.isEmpty())
    }

    @Test
    fun pickedAudioJoinsTheTracks() {
        val picked = File(app.filesDir, "dub.mp4").apply { writeBytes(FileServer.clip()) }
        val activity = open()
        activity.viewModel.addAudio(Uri.fromFile(picked))
        // Expects two tracks: the clip's own and the picked file, which becomes the selected one.
        awaitTrue { activity.player.audios().size == 2 }
        assertEquals(picked.path, activity.player.audios().single { it.selected }.external)
    }

    @Test
    fun subtitleSearchDownloadsAndLoadsThePick() {
        // Two English files are served, but only one result is expected, the one named after the
        // movie.
        val folder = File(app.filesDir, "subdl").apply { mkdirs() }
        File(folder, "movie.en.srt").writeText(srt)
        File(folder, "other.en.srt").writeText(srt)
        val subdl = SubdlServer(folder).apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }
        try {
            val preferences = get<SubtitlesPreferences>(SubtitlesPreferences::class.java)
            // Set before open(), so the player starts with the local search and download
            // addresses.
            preferences.subdlApiUrl.set(subdl.apiUrl)
            preferences.subdlDownloadUrl.set(subdl.baseUrl)
            preferences.subdlApiKey.set("key")
            val activity = open()
            val root = activity.window.decorView
            // Opens the subtitle panel, then its search, then presses the control tagged
            // subtitle_search. Each click gives the looper 100 ms.
            click(root) { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Subtitles") == true }
            click(root) { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Search subtitles") == true }
            click(root) { it.config.getOrNull(SemanticsProperties.TestTag) == "subtitle_search" }
            awaitTrue { nodes(root).any { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Download") == true } }
            assertEquals(1, nodes(root).count { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Download") == true })
            click(root) { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Download") == true }
            awaitTrue { activity.player.subtitles().isNotEmpty() }
            val track = activity.player.subtitles().single()
            // The downloaded file keeps the served name and content.
            assertEquals("movie.en.srt", File(track.external!!).name)
            assertEquals(srt, File(track.external!!).readText())
        } finally {
            subdl.stop()
        }
    }

    private fun click(root: View, match: (SemanticsNode) -> Boolean) {
        val node = nodes(root).first { match(it) && SemanticsActions.OnClick in it.config }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        // Gives the UI 100 ms of main-looper time to react before the next lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }
}
