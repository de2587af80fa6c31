package top.bravelix.app.icast

import android.app.Application
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import java.net.DatagramSocket
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Test helpers for the DLNA tests: the app's renderer service started as the platform would, with SSDP on
 * loopback (a port of its own per test), and a look at the Compose screens of every window.
 */
object LoopbackRenderer {
    private var service: ServiceController<CastRendererService>? = null

    fun start(): ServiceController<CastRendererService> {
        val preferences = GlobalContext.get().get<PlayerPreferences>()
        preferences.dlnaSsdpInterface.set("lo")
        preferences.dlnaSsdpPort.set(DatagramSocket(0).use { it.localPort })
        CastStatusStore.setRendererState(false, "", null, null)
        return Robolectric.buildService(CastRendererService::class.java).create().startCommand(0, 1).also {
            service = it
            check(until { CastStatusStore.snapshot().running }) { CastStatusStore.snapshot().toString() }
        }
    }

    fun stop() {
        service?.destroy()
        service = null
        CastStatusStore.setRendererState(false, "", null, null)
    }

    /** Runs the main looper until [done] holds, for up to 10 s of real time (sockets answer on their own threads). */
    fun until(done: () -> Boolean): Boolean {
        resetUiDispatcher()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(100)
        }
        return false
    }

    private var resetFor: Any? = null

    /**
     * Compose's UI dispatcher is made once per class loader, but Robolectric empties the main looper and makes a new
     * Choreographer for each test: after an earlier Compose test it waits on a dropped message or the old Choreographer,
     * and no screen recomposes. Once per test it is pointed at the current Choreographer and re-armed.
     */
    private fun resetUiDispatcher() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        if (resetFor === app) return
        resetFor = app
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("choreographer").set(dispatcher, Choreographer.getInstance())
        field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
        field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }

    fun texts(): List<String> = nodes(merged = false).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    fun clickable(): List<SemanticsNode> = nodes().filter { SemanticsActions.OnClick in it.config }

    /** The clickable node that shows [text], as text or description. */
    fun clickable(text: String): SemanticsNode = clickable().first { text in labels(it) }

    fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The semantics of every window's Compose views (a bottom sheet has a window of its own). */
    fun nodes(merged: Boolean = true): List<SemanticsNode> = windows().flatMap { nodes(it, merged) }

    /** Every window's root view, the oldest first. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>()
    }

    private fun nodes(view: View, merged: Boolean): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
