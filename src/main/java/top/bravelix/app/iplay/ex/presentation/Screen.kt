package top.bravelix.app.iplay.ex.presentation

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey

/**
 * A route of the app's navigation: a key on the back stack that shows its own content.
 */
interface Screen : NavKey {
    @Composable
    fun Content()
}
