package top.bravelix.app.iplay.util

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import top.bravelix.app.iplay.module.Bean

object DeviceUtil {
    /** True when the app runs on a television (leanback UI mode), which gets larger targets. */
    val isTV: Boolean
        get() {
            val app = Bean.XGET(Application::class.java) ?: return false
            val uiModeManager = app.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }
}
