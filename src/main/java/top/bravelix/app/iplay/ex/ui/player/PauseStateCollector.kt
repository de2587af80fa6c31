/*
 * Receives pause-state changes and, while playback data exists, stores the pause flag and current
 * position in ticks, then reports a paused or playing event to the app store.
 */
package top.bravelix.app.iplay.ex.ui.player

import kotlinx.coroutines.flow.FlowCollector

import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

internal class PauseStateCollector(private val model: PlayerViewModel) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        if (model.playbackData == null) return
        model.playbackData?.isPaused = value
        // A null position is stored as 0 ticks.
        model.playbackData?.positionTicks = (
            model.position.value
                ?: 0
            ) * EmbyModel.EmbyPlaybackData.kIPLXSecond2TickScale
        Bean.XGET(IAppStore::class.java)?.trackPlay(
            if (value == true) MediaPlayState.PAUSED else MediaPlayState.PLAYING,
            model.playbackData,
        )
    }
}
