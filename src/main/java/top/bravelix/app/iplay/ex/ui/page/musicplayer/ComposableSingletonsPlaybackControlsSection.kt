/*
 * Supplies five icon lambdas for the playback controls. Each is an object property, so the same
 * instance is reused wherever it is passed. Each one turns a Fluent drawable id into an image
 * vector through getVector and fixes the icon's size.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.microsoft.fluent.mobile.icons.R.drawable

import top.bravelix.app.iplay.ex.ui.utils.getVector

object ComposableSingletonsPlaybackControlsSection {

    /**
     * The seek icons are 20 dp, smaller than the 24 dp next icon. Their descriptions are fixed
     * English strings.
     */
    val seekBackwardIcon: @Composable () -> Unit = {
        Icon(
            imageVector = drawable.ic_fluent_rewind_24_filled.getVector(),
            contentDescription = "Seek Backward",
            modifier = Modifier.size(20.dp),
        )
    }

    val seekForwardIcon: @Composable () -> Unit = {
        Icon(
            imageVector = drawable.ic_fluent_fast_forward_24_filled.getVector(),
            contentDescription = "Seek Forward",
            modifier = Modifier.size(20.dp),
        )
    }

    /**
     * At 16 dp, this is the smallest icon. It has a null description, so screen readers skip it
     * and rely on the text around it.
     */
    val checkmarkIcon: @Composable () -> Unit = {
        Icon(
            imageVector = drawable.ic_fluent_checkmark_24_filled.getVector(),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }

    val nextIcon: @Composable () -> Unit = {
        Icon(
            imageVector = drawable.ic_fluent_next_24_filled.getVector(),
            contentDescription = "Next",
            modifier = Modifier.size(24.dp),
        )
    }

    /**
     * It shares the 20 dp size of the seek icons.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = drawable.ic_fluent_dismiss_24_filled.getVector(),
            contentDescription = "Close",
            modifier = Modifier.size(20.dp),
        )
    }
}
