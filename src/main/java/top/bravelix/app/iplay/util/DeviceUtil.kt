package top.bravelix.app.iplay.util

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import top.bravelix.app.iplay.module.Bean

/**
 * Facts about the device the app runs on, read from the Application registered in Bean.
 */
object DeviceUtil {
    /**
     * True on a television (TV UI mode or a leanback device). Read once: the device does not change
     * while the process lives. Without a registered Application it is false.
     */
    @JvmStatic
    val isTV: Boolean by lazy {
        val app = Bean.XGET(Application::class.java) ?: return@lazy false
        val uiMode = app.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            app.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
}
