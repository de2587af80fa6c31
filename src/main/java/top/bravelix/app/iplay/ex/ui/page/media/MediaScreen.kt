package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.album.AlbumScreen
import top.bravelix.app.iplay.ex.ui.page.episode.EpisodeScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/**
 * Only mediaId and title are serialized; the callbacks are rebuilt on each composition.
 */
@Serializable
data class MediaScreen(
    val mediaId: String,
    val title: String
) : Screen {
    @Composable
    override fun Content() {
        val stack = LocalBackStack.current
        // Removal goes by data-class equality on mediaId and title, not identity.
        val onBack: () -> Unit = { stack.remove(this) }
        // Player navigation is a no-op here
        val onPlayer: (String) -> Unit = { _ -> }
        val onActor: (String, String) -> Unit = { actorId, actorName ->
            stack.add(AlbumScreen(actorId, actorName, "Actor"))
        }
        // Pushes a new entry on top instead of replacing this one, so back returns here.
        val onMedia: (String, String) -> Unit = { newMediaId, newTitle ->
            stack.add(MediaScreen(newMediaId, newTitle))
        }
        val onEpisode: (String, String, String) -> Unit = { seriesId, seasonId, episodeTitle ->
            stack.add(EpisodeScreen(seriesId, seasonId, episodeTitle))
        }

        MediaScreenContent(
            mediaId = mediaId,
            title = title,
            onBack = onBack,
            onPlayer = onPlayer,
            onActor = onActor,
            onMedia = onMedia,
            onEpisode = onEpisode
        )
    }
}
