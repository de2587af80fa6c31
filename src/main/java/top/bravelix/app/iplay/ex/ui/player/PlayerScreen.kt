package top.bravelix.app.iplay.ex.ui.player

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/**
 * **Deprecated** wrapper screen that launches the platform video player.
 *
 * Use [top.bravelix.app.iplay.ex.utils.media.MediaUtils.playFile] directly instead.
 *
 * This screen creates an [Intent] with action `ACTION_VIEW` pointing to [PlayerActivity].
 *
 * @property source File path or URI of the media file; a value without a scheme is treated as a file path.
 * @property launchSource Optional value passed to the activity as the `launch_source` extra.
 */
@Deprecated(
    "Use MediaUtils.playFile() instead",
    ReplaceWith("MediaUtils.playFile(source, context, launchSource)", "top.bravelix.app.iplay.ex.utils.media.MediaUtils"),
)
@Serializable
data class PlayerScreen(val source: String, val launchSource: String? = null) : Screen {
    @Composable
    override fun Content() {
        val context = LocalContext.current
        val navigator = LocalBackStack.current
        // Keyed on source, so recomposition with the same source never starts a second activity;
        // only a new source relaunches.
        LaunchedEffect(source) {
            val uri = resolveToUri(source)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setData(uri)
                setClass(context, PlayerActivity::class.java)
                // If PlayerActivity is already on top, that instance receives this intent instead
                // of another being stacked.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Lets the player read content URIs that this app was granted access to.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                launchSource?.let {
                    putExtra("launch_source", it)
                }
            }
            context.startActivity(intent)
            navigator.remove(this@PlayerScreen)
        }
    }
}
