package top.bravelix.app.iplay.view.video.kernel

import android.view.View
import top.bravelix.app.iplay.view.player.PlayerCapabilities

/**
 * The EXO kernel. Media3 (ExoPlayer) is not on this build's class path, so it plays through the
 * MPV kernel's engine and offers only what ExoPlayer would.
 */
class EXOPlayerViewModel(view: View) : MPVPlayerViewModel(view) {
    override fun capabilities(): PlayerCapabilities = PlayerCapabilities.exo()
}
