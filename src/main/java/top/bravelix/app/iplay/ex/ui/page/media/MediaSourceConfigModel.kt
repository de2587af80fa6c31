/*
 * Groups the video, audio and subtitle sources offered for one item into three separate lists.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.view.video.PlayerSourceModel

data class MediaSourceConfigModel(
    val videos: List<PlayerSourceModel>,
    val audios: List<PlayerSourceModel>,
    val subtitles: List<PlayerSourceModel>
)
