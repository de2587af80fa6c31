/*
 * Edits which player buttons sit in each of the four control regions. The overview screen collects
 * all four region lists as state, so both previews and every row summary redraw whenever any list
 * changes. Tapping a row pushes that region's editor onto the back stack. The editor reads and
 * writes the same preference through buttons(region), so its edits show on the overview once it is
 * back on top. The reset action calls delete on each region's preference.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.Preference
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.PlayerButton
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/** Where the region's buttons are kept. */
fun PlayerPreferences.buttons(region: ControlRegion) = when (region) {
    // The when is exhaustive over the enum with no else, so a new region will not compile until it
    // is mapped to a list here.
    ControlRegion.TOP_RIGHT -> topRightButtons
    ControlRegion.BOTTOM_RIGHT -> bottomRightButtons
    ControlRegion.BOTTOM_LEFT -> bottomLeftButtons
    ControlRegion.PORTRAIT_BOTTOM -> portraitBottomButtons
}

/**
 * This resource names the region both as the overview row title and as the editor page title.
 */
val ControlRegion.titleRes: Int
    get() = when (this) {
        ControlRegion.TOP_RIGHT -> R.string.pref_layout_top_right_controls
        ControlRegion.BOTTOM_RIGHT -> R.string.pref_layout_bottom_right_controls
        ControlRegion.BOTTOM_LEFT -> R.string.pref_layout_bottom_left_controls
        ControlRegion.PORTRAIT_BOTTOM -> R.string.pref_layout_portrait_bottom_controls
    }

/** The control layout: both previews, then one row per region that opens its editor. */
@Serializable
object PlayerControlsPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<PlayerPreferences>()
        val backStack = LocalBackStack.current
        // Each region is collected on its own, so the previews and the rows below read plain
        // lists, and a change to any one of them recomposes this screen.
        val topRight by prefs.topRightButtons.collectAsState()
        val bottomRight by prefs.bottomRightButtons.collectAsState()
        val bottomLeft by prefs.bottomLeftButtons.collectAsState()
        val portraitBottom by prefs.portraitBottomButtons.collectAsState()
        PreferencesPage(R.string.pref_layout_title, actions = {
            IconButton(onClick = { ControlRegion.entries.forEach { prefs.buttons(it).delete() } }) {
                Icon(Icons.Outlined.Restore, stringResource(R.string.pref_layout_reset_default))
            }
        }) {
            preferenceCategory("preview", title = { Text(stringResource(R.string.pref_layout_preview)) })
            item("previews") {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The landscape preview takes three regions. The portrait preview reuses the
                    // top-right list and adds the portrait bottom bar, inset 64 dp on each side.
                    LandscapePreview(topRight, bottomLeft, bottomRight)
                    Column(Modifier.padding(horizontal = 64.dp)) { PortraitPreview(topRight, portraitBottom) }
                }
            }
            // Rows follow enum declaration order. The when picks from the collected values rather
            // than calling buttons(region) again, so each summary updates live.
            ControlRegion.entries.forEach { region ->
                val buttons = when (region) {
                    ControlRegion.TOP_RIGHT -> topRight
                    ControlRegion.BOTTOM_RIGHT -> bottomRight
                    ControlRegion.BOTTOM_LEFT -> bottomLeft
                    ControlRegion.PORTRAIT_BOTTOM -> portraitBottom
                }
                // Enum names are unique, so the item keys never clash. The summary joins the
                // button labels with the default ", " separator, so two buttons read as "A, B".
                item(region.name) {
                    Preference(
                        title = { Text(stringResource(region.titleRes)) },
                        summary = { Text(buttons.joinToString { it.label }) },
                        onClick = { backStack.add(ControlLayoutEditorScreen(region)) },
                    )
                }
            }
        }
    }
}

/** Chooses the buttons of one region: a tap on a selected one removes it, on an available one adds it at the end. */
@Serializable
data class ControlLayoutEditorScreen(val region: ControlRegion) : Screen {
    @Composable
    override fun Content() {
        // Every tap writes a whole new list back through set, and the collected state then returns
        // it.
        val pref = koinInject<PlayerPreferences>().buttons(region)
        val selected by pref.collectAsState()
        PreferencesPage(region.titleRes) {
            preferenceCategory("selected", title = { Text("Selected") })
            // Selected rows keep the stored order. Removing with minus drops only the first
            // occurrence of that button.
            selected.forEach { button ->
                item("selected_${button.name}") {
                    Preference(
                        title = { Text(button.label) },
                        icon = { Icon(button.icon, null) },
                        onClick = { pref.set(selected - button) },
                    )
                }
            }
            // Available holds every PlayerButton not yet selected, with BACK_ARROW always
            // excluded, so this editor can never add it. Adding appends, so the stored order is
            // the order of taps. The "selected_" and "available_" prefixes keep keys distinct
            // across the two sections.
            preferenceCategory("available", title = { Text("Available") })
            (PlayerButton.entries - PlayerButton.BACK_ARROW - selected.toSet()).forEach { button ->
                item("available_${button.name}") {
                    Preference(
                        title = { Text(button.label) },
                        icon = { Icon(button.icon, null) },
                        onClick = { pref.set(selected + button) },
                    )
                }
            }
        }
    }
}
