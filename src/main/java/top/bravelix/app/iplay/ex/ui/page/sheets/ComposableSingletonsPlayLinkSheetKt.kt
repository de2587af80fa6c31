/*
 * Keeps the fixed, state-free text and handle of a URL entry sheet as composable lambdas held in
 * an object, so each lambda is built once and the same instance is handed out on every use.
 */
package top.bravelix.app.iplay.ex.ui.page.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$PlayLinkSheetKt` {
    internal val `lambda$293372133`: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }

    internal val `lambda$-391338472`: @Composable () -> Unit = {
        Text("Enter URL")
    }

    internal val `lambda$-1509518985`: @Composable () -> Unit = {
        Text(
            "https://example.com/video.mp4"
        )
    }

    /**
     * The RowScope receiver lets this lambda fill a row-scoped slot, such as a button's content.
     */
    internal val `lambda$625333545`: @Composable RowScope.() -> Unit = {
        Text(
            "Cancel",
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * A SemiBold weight sets the play label above the Medium-weight cancel label.
     */
    internal val `lambda$-1628021540`: @Composable RowScope.() -> Unit = {
        Text(
            "Play",
            fontWeight = FontWeight.SemiBold
        )
    }
}
