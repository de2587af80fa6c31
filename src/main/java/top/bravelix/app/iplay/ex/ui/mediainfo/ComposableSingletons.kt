/*
 * Holds three composable lambdas that each draw one icon, with a string as its content
 * description; as vals of singleton objects, each lambda is created once and shared by every
 * caller.
 */
package top.bravelix.app.iplay.ex.ui.mediainfo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.microsoft.fluent.mobile.icons.R

import top.bravelix.app.iplay.ex.ui.utils.getVector

internal object ComposableSingletons {
    // Shared icon content for the media info screen's back, copy and share buttons.
    object MediaInfoActivityKt {
        /**
         * Unlike the other two, this icon comes from a Fluent drawable resource passed through
         * getVector rather than from Material's Icons set.
         */
        internal val `lambda$1893954007`: @Composable () -> Unit =
            {
                Icon(getVector(R.drawable.ic_fluent_arrow_left_24_filled), "Back")
            }
        internal val `lambda$658990269`: @Composable () -> Unit =
            {
                Icon(Icons.Filled.ContentCopy, "Copy")
            }
        /**
         * "Share" is the content description screen readers announce for this icon.
         */
        internal val `lambda$_2006364556`: @Composable () -> Unit =
            {
                Icon(Icons.Filled.Share, "Share")
            }
    }
}
