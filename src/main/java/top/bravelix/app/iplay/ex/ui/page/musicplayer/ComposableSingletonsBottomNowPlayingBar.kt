/*
 * Holds three composable lambdas for the now-playing bar as object properties, so each is created
 * once and callers always pass the same instance. Two are text labels read from string resources
 * and one is a queue icon.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.R

object ComposableSingletonsBottomNowPlayingBar {

    /**
     * The label is looked up from resources when composed, so it follows the current locale.
     */
    val closePlayerText: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.music_player_close_player))
    }

    val clearQueueText: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.music_player_clear_queue))
    }

    /**
     * A null content description marks the icon as decorative, so screen readers skip it. It is
     * drawn at a fixed 23 dp.
     */
    val queueMusicIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.QueueMusic,
            contentDescription = null,
            modifier = Modifier.size(23.dp),
        )
    }
}
