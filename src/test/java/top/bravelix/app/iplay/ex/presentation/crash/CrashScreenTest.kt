/*
 * Checks that GlobalExceptionHandler turns a main-thread crash into a CrashActivity launch
 * carrying the stack trace and kills the process, and that CrashActivity then shows that trace.
 * The test installs the handler as the default, raises the crash through a runnable posted to the
 * main looper, and passes it to the handler itself. It restores the previous default handler in
 * finally, so later tests run with the handler they had. The recorded intent is then used to build
 * CrashActivity, and its Compose text is read from the semantics tree.
 */
package top.bravelix.app.iplay.ex.presentation.crash

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class CrashScreenTest {
    @Test
    fun mainThreadCrashOpensCrashScreenWithTrace() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The handler is given the application and the activity class it should start on a crash.
        Thread.setDefaultUncaughtExceptionHandler(GlobalExceptionHandler(app, CrashActivity::class.java))
        try {
            // post only queues the throw; it runs at the idle below.
            Handler(Looper.getMainLooper()).post { throw IllegalStateException("boom at start") }
            // Robolectric runs the main looper on the test thread and throws the crash here; the runtime
            // would hand it to the default handler, so do that.
            val crash = runCatching { shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()!!
            // The main looper's thread is passed as the crashing thread, as it would be for a real
            // main-thread crash.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, crash)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }

        // The handler's launch is read from the Application's shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, intent.component?.className)
        val trace = intent.getStringExtra(GlobalExceptionHandler.EXTRA_STACK_TRACE)!!
        assertTrue(trace, trace.contains("IllegalStateException: boom at start"))
        // ShadowProcess records the kill instead of ending the JVM, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        val activity = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        // Idling lets the Compose content lay out before its semantics are read.
        shadowOf(Looper.getMainLooper()).idle()
        val texts = shownTexts(activity.window.decorView)
        // trace in texts means the whole trace string is shown as one text node.
        assertTrue(texts.toString(), "Crashed" in texts && trace in texts)
    }

    // The texts the Compose content shows, read from its semantics tree.
    private fun shownTexts(view: View): List<String> = when {
        // At a Compose root, unmerged nodes keep each Text value separate. At a ViewGroup the
        // search recurses into every child, and any other view adds nothing.
        view is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
