package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen

// The gesture settings have no store yet (no GesturePreferences), so the page has no rows.
@Serializable
object GesturePreferencesScreen : Screen {
    @Composable
    override fun Content() {
        PreferencesPage(R.string.pref_gesture) {}
    }
}
