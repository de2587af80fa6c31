package top.bravelix.app.iplay.ex.ui.player

import kotlinx.coroutines.flow.update

/**
 * Takes an added subtitle off the player, forgets it for this media and deletes its cached copy.
 */
internal suspend fun removeSubtitle(filePath: String, model: PlayerViewModel) {
    model.player?.removeSubtitleFile(filePath)
    model._externalSubtitleMetadata.update { it - filePath }
    model.externalSubtitleRepository.deleteSubtitle(filePath)
}
