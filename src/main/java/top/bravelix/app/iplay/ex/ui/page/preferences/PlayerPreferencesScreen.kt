package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackLinkMode

val PlayerKernelType.title: String
    @Composable
    get() = when (this) {
        PlayerKernelType.MPV -> stringResource(R.string.player_mpv)
        PlayerKernelType.VLC -> stringResource(R.string.player_vlc)
        PlayerKernelType.EXO -> stringResource(R.string.player_exo)
    }

private val DlnaPlaybackLinkMode.titleRes: Int
    get() = when (this) {
        DlnaPlaybackLinkMode.Proxy -> R.string.pref_nearby_playback_link_mode_proxy
        DlnaPlaybackLinkMode.Direct -> R.string.pref_nearby_playback_link_mode_direct
    }
