/*
 * Checks MediaInfoOps.getMediaInfo on an MP4 file written by TestVideos: the general, video and
 * audio fields, and a failed result for a file that does not exist. It also checks that
 * MediaInfoActivity shows all of the info as text. The file is Movies/a.mp4 in external storage.
 * texts walks the view tree to each Compose root, lays it out and collects the unmerged semantics
 * text. Koin is stopped after each test.
 */
package top.bravelix.app.iplay.ex.ui.page.local

import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import top.bravelix.app.iplay.ex.ui.mediainfo.MediaInfoActivity
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps

/**
 * A video file's media info, read from its container, in the dialog's fields and in the media info
 * screen's text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaInfoTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the path is built from the external storage directory of the current test.
     */
    private val file get() = File(Environment.getExternalStorageDirectory(), "Movies/a.mp4")

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun readsContainerAndStreamsAndFailsForAMissingFile() = runBlocking {
        // A 4000 ms duration is shown as "00:04", and a width of 640 as "640 pixels".
        TestVideos.write(file, durationMs = 4000, width = 640, height = 360)
        val info = MediaInfoOps.getMediaInfo(app, Uri.fromFile(file), "a.mp4").getOrThrow()
        // completeName is the name passed to the call, not one read from the file.
        assertEquals(listOf("a.mp4", "MPEG-4", "00:04"), info.general.run { listOf(completeName, format, duration) })
        val video = info.videoStreams.single()
        assertEquals(listOf("AVC", "640 pixels", "360 pixels", "25.000 FPS"), listOf(video.format, video.width, video.height, video.frameRate))
        val audio = info.audioStreams.single()
        assertEquals(listOf("AAC", "2 channels", "48000 Hz"), listOf(audio.format, audio.channels, audio.samplingRate))

        // A missing file comes back as a failed Result; the call does not throw.
        assertTrue(MediaInfoOps.getMediaInfo(app, Uri.fromFile(File(file.parent, "gone.mp4")), "gone.mp4").isFailure)
    }

    @Test
    fun mediaInfoScreenShowsTheFullText() {
        TestVideos.write(file)
        // The activity is opened through its own intent builder, with the file's URI and display
        // name.
        val activity = Robolectric.buildActivity(MediaInfoActivity::class.java, MediaInfoActivity.intent(app, Uri.fromFile(file), "a.mp4")).setup().get()
        // All three words must be in one text, so the check passes only when the full text is
        // rendered as a single string.
        TestVideos.awaitMain { texts(activity.window.decorView).any { "Video" in it && "AVC" in it && "Audio" in it } }
    }

    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
