package top.bravelix.app.iplay.view.video.kernel

import android.view.View
import top.bravelix.app.iplay.view.player.PlayerCapabilities

/**
 * The VLC kernel. libVLC exits the process when its native library is missing, so until the
 * libVLC kernel is joined it plays through the MPV kernel's engine with VLC's capabilities.
 */
class VLCPlayerViewModel(view: View) : MPVPlayerViewModel(view) {
    override fun capabilities(): PlayerCapabilities = PlayerCapabilities.vlc()
}
