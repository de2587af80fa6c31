/*
 * Inflates each listed view binding with the application's LayoutInflater, so the test fails at
 * the first binding whose inflate throws. The inflated bindings are kept in a list so that
 * PlayerControlBinding can then be picked out for one nested-view check.
 */
package top.bravelix.app.iplay.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingLayoutsTest {

    /** Each binding's bind throws when its layout lacks a view it looks up or holds one of another type. */
    @Test
    fun eachLayoutInflatesThroughItsBinding() {
        val context = RuntimeEnvironment.getApplication()
        val inflater = LayoutInflater.from(context)
        // Every binding except TagViewBinding is inflated without a parent. TagViewBinding's
        // inflate is given a FrameLayout as its parent.
        val bindings = listOf(
            MediaCellBinding.inflate(inflater),
            MenuLoadingBinding.inflate(inflater),
            MusicItemCellBinding.inflate(inflater),
            MusicPlayerControlBinding.inflate(inflater),
            PlayerAdvanceConfigBinding.inflate(inflater),
            PlayerConfigPanelBinding.inflate(inflater),
            PlayerControlBinding.inflate(inflater),
            PlayerEventBinding.inflate(inflater),
            PlayerNumberValueViewBinding.inflate(inflater),
            PlayerSelectItemBinding.inflate(inflater),
            PlayerSelectViewBinding.inflate(inflater),
            PlayerSpeedupTipViewBinding.inflate(inflater),
            RecommendationItemBinding.inflate(inflater),
            ScriptManageBinding.inflate(inflater),
            SettingCellBinding.inflate(inflater),
            SettingMenuCellBinding.inflate(inflater),
            SiteCellBinding.inflate(inflater),
            SiteLineCellBinding.inflate(inflater),
            SiteLineManageBinding.inflate(inflater),
            TagViewBinding.inflate(inflater, FrameLayout(context)),
        )
        // a player control holds the icon of its own item layout
        val control = bindings.filterIsInstance<PlayerControlBinding>().single()
        // The play view must be a ViewGroup with exactly one child.
        assertEquals(1, control.play.childCount)
    }
}
