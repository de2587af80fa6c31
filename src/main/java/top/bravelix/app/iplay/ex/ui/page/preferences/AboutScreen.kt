package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import me.zhanghai.compose.preference.preference
import top.bravelix.app.iplay.BuildConfig

@Serializable
object AboutScreen : Screen {
    @Composable
    override fun Content() {
        PreferencesPage(R.string.setting_item_about) {
            preference(
                key = "version",
                title = { Text(stringResource(R.string.app_name)) },
                summary = { Text(BuildConfig.VERSION_NAME) },
            )
        }
    }
}
