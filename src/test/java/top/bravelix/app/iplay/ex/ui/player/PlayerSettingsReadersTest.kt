package top.bravelix.app.iplay.ex.ui.player

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.navigation3.runtime.NavBackStack
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.AudioChannels
import top.bravelix.app.iplay.ex.preferences.AudioPreferences
import top.bravelix.app.iplay.ex.preferences.DecoderPreferences
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.PlayerOrientation
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.filesystem.FileSystemBrowserRootScreen
import top.bravelix.app.iplay.ex.ui.page.local.TestVideos
import top.bravelix.app.iplay.ex.ui.page.preferences.writeConfig
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/**
 * Settings that take effect outside their screens: the player's window and kernel, and the local lists. The
 * file browser runs first: after the player tests in the same JVM its listing did not come within the wait.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerSettingsReadersTest {
    /**
     * Resolves by class from the global Koin context, where the screens under test are expected to
     * find the same preference objects.
     */
    private inline fun <reified T : Any> get(): T = KoinJavaComponent.get(T::class.java)

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the controller after setup(), so a test can later pause, stop and destroy the
     * activity.
     */
    private fun play(file: File) =
        Robolectric.buildActivity(PlayerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup()

    /**
     * Infix and binds tighter than !=, so the status bar's bit is masked out of the requested
     * visible types before the comparison.
     */
    private fun statusBarShown(activity: PlayerActivity) =
        activity.window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.statusBars() != 0

    @Test
    fun windowFollowsVideoShapeAndStatusBarSetting() {
        get<PlayerPreferences>().orientation.set(PlayerOrientation.Video)
        val tall = TestVideos.write(File(app.cacheDir, "tall.mp4"), width = 240, height = 320)
        val activity = play(tall).get()
        awaitOpen(activity)
        // 240 wide by 320 high is taller than wide, so the Video orientation asks for sensor
        // portrait; the status bar setting is left alone here and the bar stays hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertFalse(statusBarShown(activity))

        // A second open reads the new values: a fixed orientation wins over the video's shape.
        get<PlayerPreferences>().orientation.set(PlayerOrientation.ReverseLandscape)
        get<PlayerPreferences>().showSystemStatusBar.set(true)
        val again = play(tall).get()
        awaitOpen(again)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, again.requestedOrientation)
        assertTrue(statusBarShown(again))
    }

    @Test
    fun positionIsNotResumedWithSavePositionOff() {
        get<PlayerPreferences>().savePositionOnQuit.set(false)
        val file = File(app.cacheDir, "movie.mp4").apply { writeBytes(FileServer.clip()) }
        val first = play(file)
        awaitOpen(first.get())
        first.get().player.seek(30)
        first.pause().stop().destroy()

        val again = play(file).get()
        awaitOpen(again)
        // Under 5 rather than at 30: the seek made before the full quit above was not kept, and
        // the margin allows a little playback.
        assertTrue(again.player.progress()!! < 5)
    }

    @Test
    fun playlistModePlaysTheFolderOnAndCloseAfterEofFinishes() {
        get<PlayerPreferences>().playlistMode.set(true)
        get<PlayerPreferences>().closeAfterEof.set(true)
        val folder = File(app.cacheDir, "Trips")
        // Only a.mp4 is opened, so b.mp4 can reach the player only from its folder.
        val (first, _) = listOf("a.mp4", "b.mp4").map { TestVideos.write(File(folder, it)) }
        val activity = play(first).get()
        awaitOpen(activity)
        assertEquals("a.mp4", activity.viewModel.mediaTitle.value)
        awaitTrue { activity.viewModel.playlist.size == 2 }

        // Three seconds of looper time are taken as past a clip's end: the player moves on to
        // b.mp4 without closing, since closeAfterEof waits for the last item, and only after the
        // second end does the activity finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        awaitOpen(activity)
        assertEquals("b.mp4", activity.viewModel.mediaTitle.value)
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun kernelTakesAudioSubtitleAndConfigSettings() {
        get<AudioPreferences>().audioChannels.set(AudioChannels.Mono)
        get<DecoderPreferences>().debanding.set(Debanding.CPU)
        get<SubtitlesPreferences>().autoload.set(true)
        // As the Advanced screen keeps them: in the settings and in the player's config dir.
        get<AdvancedPreferences>().mpvConf.set("sub-scale=2")
        writeConfig(app, "mpv.conf", "sub-scale=2")
        get<AdvancedPreferences>().inputConf.set("SPACE seek 30 absolute")
        writeConfig(app, "input.conf", "SPACE seek 30 absolute")
        val folder = File(app.cacheDir, "Show")
        // mkdirs comes first because writeBytes does not create the Show folder.
        val video = File(folder, "show.mp4").apply { parentFile!!.mkdirs(); writeBytes(FileServer.clip()) }
        // Named after the video, so with autoload on it must be the one external subtitle the
        // player has.
        val subtitle = File(folder, "show.en.srt").apply { writeText("1\n00:00:01,000 --> 00:00:02,000\nHi\n") }
        val activity = play(video).get()
        awaitOpen(activity)

        // Each setting reads back as a player property: Mono as "mono" for audio-channels, and
        // mpv.conf's sub-scale as the string "2".
        assertEquals("mono", activity.player.property("audio-channels"))
        // CPU debanding alone, without the YUV420P conversion: the filter list is just the deband filter.
        assertEquals("@deband:gradfun=radius=12", activity.player.property("vf"))
        assertEquals(listOf(subtitle.path), activity.player.subtitles().map { it.external })
        assertEquals("2", activity.player.property("sub-scale"))
        // The key goes through the activity's key handling, and input.conf's binding seeks to 30,
        // checked within half a second.
        activity.onKeyDown(KeyEvent.KEYCODE_SPACE, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE))
        assertEquals(30.0, activity.player.progress()!!, 0.5)
    }

    @Test
    fun browserShowsWholeNamesAndSelectsOnThumbnailTap() {
        get<AppearancePreferences>().unlimitedNameLines.set(true)
        get<GesturePreferences>().tapThumbnailToSelect.set(true)
        val name = "A long holiday film from the trip to the mountains and the lakes in the summer.mp4"
        // Written to the external storage root, which the browser's root screen lists.
        TestVideos.write(File(Environment.getExternalStorageDirectory(), name))
        val backStack = NavBackStack<Screen>(FileSystemBrowserRootScreen)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { CompositionLocalProvider(LocalBackStack provides backStack) { backStack.last().Content() } }
        val view = activity.window.decorView
        TestVideos.awaitMain { name in texts(view) }

        val layouts = mutableListOf<TextLayoutResult>()
        // Unmerged nodes, so the text node itself answers GetTextLayoutResult; the action appends
        // its layout to the list, and more than 2 lines shows the long name wrapped, not cut.
        nodes(view, merged = false).first { name in it.texts() }.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        assertTrue(layouts.single().lineCount > 2)
        // The thumbnail is a click target of its own inside the card.
        val card = nodes(view).first { SemanticsActions.OnClick in it.config && name in it.texts() }
        // The thumbnail is another clickable node, not the card, whose centre lies inside the
        // card's bounds.
        nodes(view).first { SemanticsActions.OnClick in it.config && it.id != card.id && card.boundsInRoot.contains(it.boundsInRoot.center) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // A count starting "1 of " shows the tap selected the item, and no started activity shows
        // it did not open it.
        TestVideos.awaitMain { texts(view).any { it.startsWith("1 of ") } }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun texts(view: View) = nodes(view, merged = false).flatMap { it.texts() }

    /**
     * Walks down to each Compose root; measureAndLayoutForTest updates layout before semantics are
     * read, merging folds descendants' texts into their clickable parent, and other views give
     * nothing.
     */
    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
