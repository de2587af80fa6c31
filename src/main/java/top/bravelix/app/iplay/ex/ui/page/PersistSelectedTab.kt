/*
 * Copies the tab index once into MainScreen's persistentSelectedTab; later changes to the state
 * are not stored unless this is called again.
 */
package top.bravelix.app.iplay.ex.ui.page

import androidx.compose.runtime.MutableIntState

internal fun persistSelectedTab(selectedTab: MutableIntState) {
    with(MainScreen) {
        persistentSelectedTab = selectedTab.intValue
    }
}
