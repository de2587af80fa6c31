package top.bravelix.app.iplay.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import top.bravelix.app.iplay.ex.ui.page.media.MediaSourceConfigModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.view.video.PlayerSourceModel
import top.bravelix.app.iplay.view.video.PlayerSourceModel.PlayerSourceType

/**
 * Holder of the player-options panel's model (used by the media page's PlayerConfigBottomSheet).
 */
class WebDavSiteModel {
    /**
     * The streams the current site offers for [media], split by kind for the panel's pickers.
     */
    class PlayerConfigPanelViewModel {
        val media: MutableState<MediaModel?> = mutableStateOf(null)

        /** Answers null when there is no media, no store or no playback info for it. */
        fun fetchMediaSource(consumer: (MediaSourceConfigModel?) -> Unit) {
            val item = media.value
            val store = Bean.XGET(IAppStore::class.java)
            if (item == null || store == null) return consumer(null)
            store.getPlayback(item.id) { playback ->
                if (playback == null) return@getPlayback consumer(null)
                val sources = store.getPlaySources(item, playback)
                fun of(type: PlayerSourceType): List<PlayerSourceModel> = sources.filter { it.type == type }
                consumer(MediaSourceConfigModel(of(PlayerSourceType.Video), of(PlayerSourceType.Audio), of(PlayerSourceType.Subtitle)))
            }
        }
    }
}
