/*
 * Loads a downloaded subtitle file into the player as one named source, and records its
 * path-to-name pair in the view model's external-subtitle map.
 */
package top.bravelix.app.iplay.ex.ui.player

import kotlinx.coroutines.flow.update

import top.bravelix.app.iplay.view.video.PlayerSourceModel

internal suspend fun addDownloadedSubtitle(filePath: String, fileName: String, model: PlayerViewModel) {
    try {
        val sources = listOf(
            PlayerSourceModel.builder()
                .url(filePath)
                .name(fileName)
                .build(),
        )
        model.player?.loadSubtitle(sources)
        model._externalSubtitleMetadata.update { it + (filePath to fileName) }
        // Names longer than 30 characters show as their first 30 plus an ellipsis.
        val label = if (fileName.length > 30) "${fileName.take(30)}..." else fileName
        model.showToast("$label added")
    } catch (e: Throwable) {
        model.showToast("Failed to add subtitle")
    }
}
