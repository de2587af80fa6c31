/*
 * Turns a positive length into a single seekable range starting at 0, and reports an opening event
 * while playback data exists.
 */
package top.bravelix.app.iplay.ex.ui.player

import kotlinx.coroutines.flow.FlowCollector

import top.bravelix.app.iplay.common.model.SeekableRange
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

internal class PlaybackRangeCollector(
    private val model: PlayerViewModel,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        // Null, 0 and negative values are ignored, so a range from 0 to 0 is never reported.
        if (model.playbackData == null || (value ?: 0) <= 0) return
        model.playbackData?.seekableRanges = listOf(
            SeekableRange(
                0L, (value ?: 0).toLong(),
            ),
        )
        Bean.XGET(IAppStore::class.java)?.trackPlay(
            MediaPlayState.OPENING,
            model.playbackData,
        )
    }
}
