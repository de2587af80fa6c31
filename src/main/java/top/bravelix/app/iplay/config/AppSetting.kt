package top.bravelix.app.iplay.config

import org.koin.core.context.GlobalContext
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.common.type.VideoDecodeType
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences

/**
 * App-wide settings read by the players and the site store.
 */
class AppSetting {
    /** Null leaves the choice to the player (auto). */
    var videoDecodeType: VideoDecodeType? = null
    var isUseStrmFirst: Boolean = false

    /** The kernel chosen in the player settings, so video and music play on the same one. */
    val playerKernel: PlayerKernelType
        get() = GlobalContext.getOrNull()?.getOrNull<PlayerPreferences>()?.playerKernel?.get()
            ?: PlayerKernelType.MPV

    companion object {
        @JvmStatic
        val shared = AppSetting()
    }
}
