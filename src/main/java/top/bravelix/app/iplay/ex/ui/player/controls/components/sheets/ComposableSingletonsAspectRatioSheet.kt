/*
 * Holds three fixed pieces of slot content for the aspect ratio sheet: a Width label, a Height
 * label and an add icon. Each one is built once when the object loads, so every caller passes the
 * same lambda instance on each recomposition. None of them captures any state, so they never need
 * to be rebuilt.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the aspect ratio sheet, kept as singletons with fixed group keys.
internal object `ComposableSingletons$AspectRatioSheetKt` {
    /**
     * The Int passed first is this lambda's group key and must not be shared with another lambda
     * here.
     */
    internal val `lambda$1414878672`: Function2<Composer, Int, Unit> = composableLambdaInstance(1414878672, false) @Composable {
        Text(text = "Width")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$22284807`: Function2<Composer, Int, Unit> = composableLambdaInstance(22284807, false) @Composable {
        Text(text = "Height")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$28015852`: Function2<Composer, Int, Unit> = composableLambdaInstance(28015852, false) @Composable {
        // The non-null contentDescription lets accessibility services announce this icon, unlike
        // the icons in the other sheets, which pass null.
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add",
        )
    } as Function2<Composer, Int, Unit>
}
