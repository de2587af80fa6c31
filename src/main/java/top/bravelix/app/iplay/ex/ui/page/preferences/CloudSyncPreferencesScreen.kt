package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen

/**
 * Serializable singleton with no fields; every use renders identical content.
 */
@Serializable
object CloudSyncPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        CloudSyncScreenContent()
    }
}
