/*
 * Provides one cached composable that draws the MoreTime icon. It has no content description, so
 * accessibility services treat it as decorative.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the audio tracks sheet, kept as singletons with fixed group keys.
internal object `ComposableSingletons$AudioTracksSheetKt` {
    /**
     * Built once and reused, so this slot does not cause recomposition.
     */
    internal val `lambda$_1038421006`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1038421006, false) @Composable {
        Icon(
            imageVector = Icons.Default.MoreTime,
            contentDescription = null,
        )
    } as Function2<Composer, Int, Unit>
}
