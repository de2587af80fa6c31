/*
 * Holds the playback settings parsed from an iplay link or an intent and turns them into a player
 * Source. These are the video URL, request headers as alternating name/value strings, danmaku
 * headers, window title, player kernel, and extra audio, subtitle and danmaku sources.
 */
package top.bravelix.app.iplay.ex

import android.net.Uri
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.video.PlayerSourceModel

data class IPlayPlaybackQueryOptions(
    val url: Uri,
    val headers: List<String> = emptyList(),
    val danmakuHeaders: List<String> = emptyList(),
    val windowTitle: String? = null,
    val kernelType: PlayerKernelType? = null,
    val sources: List<PlayerSourceModel> = emptyList()
) {
    /**
     * Each of these lookups returns the first source of its type; later sources of the same type
     * are ignored.
     */
    val audio: PlayerSourceModel?
        get() = sources.find { it.type == PlayerSourceModel.PlayerSourceType.Audio }

    val audioUrl: String?
        get() = audio?.url

    val subtitle: PlayerSourceModel?
        get() = sources.find { it.type == PlayerSourceModel.PlayerSourceType.Subtitle }

    val comment: PlayerSourceModel?
        get() = sources.find { it.type == PlayerSourceModel.PlayerSourceType.Danmaku }

    /**
     * The has flags need a non-blank URL, not just a source of that type.
     */
    val hasAudio: Boolean
        get() = !audioUrl.isNullOrBlank()

    val hasSubtitle: Boolean
        get() = !subtitle?.url.isNullOrBlank()

    val hasComment: Boolean
        get() = !comment?.url.isNullOrBlank()

    /**
     * The defaults use the stored URL and headers; danmakuHeaders are not passed to the player
     * source.
     */
    fun toPlayerSource(
        videoUrl: String = url.toString(),
        headers: Map<String, String> = this.headers.toHeaderMap()
    ): Source {
        return IPlayPlaybackQueryUtil.toPlayerSource(
            videoUrl = videoUrl,
            headers = headers,
            sources = sources
        )
    }
}
