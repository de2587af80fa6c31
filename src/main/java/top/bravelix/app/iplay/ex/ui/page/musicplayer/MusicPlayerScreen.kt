package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

@Serializable
data class MusicPlayerScreen(
    val trackId: String,
    val title: String,
    val autoPlay: Boolean = true
) : Screen {
    
    @Composable
    override fun Content() {
        val backStack = LocalBackStack.current
        // Keyed on the back stack and this data-class screen, whose equality covers trackId, title
        // and autoPlay, so the callback is rebuilt only when one changes.
        val onBack: () -> Unit = remember(backStack, this) { 
            { backStack.remove(this) } 
        }
        
        MusicPlayerScreenContent(
            trackId = trackId,
            title = title,
            autoPlay = autoPlay,
            onNavigateBack = onBack
        )
    }
}
