/*
 * Reloads cached external subtitles into the player, one source per file, and fills the caller's
 * path-to-name map; entries whose cached file is gone are deleted from the repository instead.
 */
package top.bravelix.app.iplay.ex.ui.player

import java.io.File

import top.bravelix.app.iplay.ex.database.entities.ExternalSubtitleEntity
import top.bravelix.app.iplay.view.video.PlayerSourceModel

internal suspend fun restoreCachedSubtitles(
    subtitles: List<ExternalSubtitleEntity>,
    model: PlayerViewModel,
    metadata: MutableMap<String, String>,
) {
    subtitles.forEach { subtitle: ExternalSubtitleEntity ->
        val file = File(subtitle.cachedFilePath)
        // The check runs for each entry, so a missing file drops only that one record.
        if (file.exists()) {
            val subtitleSource = PlayerSourceModel.builder()
                .url(subtitle.cachedFilePath)
                .name(subtitle.originalFileName)
                .build()
            model.player?.loadSubtitle(listOf(subtitleSource))
            metadata[subtitle.cachedFilePath] = subtitle.originalFileName
        } else {
            model.externalSubtitleRepository.deleteSubtitle(subtitle.cachedFilePath)
        }
    }
}
