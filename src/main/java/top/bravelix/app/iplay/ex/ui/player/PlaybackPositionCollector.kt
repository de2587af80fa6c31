/*
 * Receives playback positions and, while playback data exists, stores each one as ticks and
 * reports a playing event to the app store.
 */
package top.bravelix.app.iplay.ex.ui.player

import kotlinx.coroutines.flow.FlowCollector

import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

internal class PlaybackPositionCollector(
    private val model: PlayerViewModel,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        if (model.playbackData == null) return
        // A null position stores null ticks rather than 0, unlike the pause collector.
        model.playbackData?.positionTicks = value?.times(
            EmbyModel.EmbyPlaybackData.kIPLXSecond2TickScale,
        )
        Bean.XGET(IAppStore::class.java)?.trackPlay(
            MediaPlayState.PLAYING,
            model.playbackData,
        )
    }
}
