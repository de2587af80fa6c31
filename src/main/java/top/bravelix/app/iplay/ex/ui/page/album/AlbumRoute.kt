package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.media.MediaScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.model.MediaModel

/**
 * Route of an album, an actor's media or a favourites list. type is a MediaType name ("None" for
 * a plain album); anything else falls back to None.
 */
@Serializable
data class AlbumScreen(
    val id: String,
    val title: String,
    val type: String
) : Screen {
    @Composable
    override fun Content() {
        val stack = LocalBackStack.current
        AlbumScreenContent(
            albumId = id,
            title = title,
            mediaType = MediaType.entries.firstOrNull { it.name == type } ?: MediaType.None,
            onNavigateBack = { stack.lastIndexOf(this).takeIf { it >= 0 }?.let { stack.removeAt(it) } },
            onNavigateToMedia = { media -> stack.add(MediaScreen(media.id ?: "", media.title ?: "")) }
        )
    }
}

/** Every grid item opens the media page, which also handles seasons, series and music. */
fun createScreenForMedia(media: MediaModel): Screen = MediaScreen(media.id ?: "", media.title ?: "")
