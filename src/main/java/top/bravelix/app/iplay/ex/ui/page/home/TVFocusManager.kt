package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/**
 * Manages focus requesters for TV remote control navigation.
 */
object TVFocusManager {
    
    /**
     * Initialize focus requesters for navigation items.
     * 
     * @param count Number of navigation items
     * @return List of FocusRequesters
     */
    @Composable
    fun rememberFocusRequesters(count: Int): List<FocusRequester> {
        // Keyed on count, so a new list of requesters is built whenever count changes and the
        // previous ones are dropped.
        return remember(count) {
            List(count) { FocusRequester() }
        }
    }
    
    /**
     * Request focus on first navigation item.
     * 
     * @param focusRequesters List of focus requesters
     */
    fun requestInitialFocus(focusRequesters: List<FocusRequester>) {
        // An empty list is a no-op; otherwise only the first requester is asked for focus.
        if (focusRequesters.isNotEmpty()) {
            focusRequesters.first().requestFocus()
        }
    }
}
