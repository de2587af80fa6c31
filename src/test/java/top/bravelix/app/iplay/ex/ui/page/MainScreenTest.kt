/*
 * Starts MainActivity with no site saved and reads its Compose UI through the semantics tree.
 * texts gathers unmerged Text values. click finds a merged node that has the label and an OnClick
 * action and invokes that action. shows polls the texts until a given one appears. The test checks
 * Home's prompt, then clicks Account and checks both the empty-sites text and the tab index that
 * MainScreen keeps in a static field.
 */
package top.bravelix.app.iplay.ex.ui.page

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import top.bravelix.app.iplay.ex.MainActivity
import java.time.Duration

/** The main screen from the launcher: Home's add-a-site prompt with no site saved, and switching tabs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    @Test
    fun showsHomePromptAndSwitchesTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        // The Home prompt and its Add site action must both show before any site exists.
        assertTrue(texts(root).toString(), shows(root, "No site configured") && "Add site" in texts(root))

        click(root, "Account")
        assertTrue(texts(root).toString(), shows(root, "No sites configured"))
        // The chosen tab is kept for the next time the main screen is shown.
        assertEquals(2, MainScreen.persistentSelectedTab)
    }

    // The tabs load on background threads: let the main looper run until the text shows (or 5 s pass).
    private fun shows(root: View, text: String): Boolean {
        // Up to 50 rounds of 100 ms of looper time and 100 ms of real sleep give about 5 s in all.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (text in texts(root)) return true
            Thread.sleep(100)
        }
        return false
    }

    private fun click(root: View, label: String) {
        // Merged nodes let a button whose text sits in a child still match. first throws if no
        // clickable node has the label.
        val node = nodes(root).first { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } && SemanticsActions.OnClick in it.config }
        // The click is made by invoking the node's action directly, not by a touch.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Unmerged nodes keep each text separate, so whole-string membership checks work.
     */
    private fun texts(root: View) = nodes(root, merged = false).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    /**
     * Collects semantics nodes under a view, merged unless asked otherwise. At a Compose root it
     * forces measure and layout first, and at a ViewGroup it recurses into each child.
     */
    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
