/*
 * A serializable singleton Screen whose Content composable renders by delegating entirely to
 * AccountScreenContent.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen

@Serializable
object AccountScreen : Screen {

    @Composable
    override fun Content() {
        AccountScreenContent()
    }
}
