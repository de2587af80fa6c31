/*
 * Supplies three 32 dp icon slots for the frame navigation sheet: rewind, fast-forward and close.
 * The rewind and fast-forward lambdas take a RowScope argument, so they fit row-scoped content
 * slots. The close lambda takes no scope and fits a plain composable slot. All three pass a null
 * content description, so any spoken label must come from the control that holds them.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Composable lambdas of the frame navigation sheet, kept as singletons with fixed group keys.
internal object `ComposableSingletons$FrameNavigationSheetKt` {
    /**
     * The RowScope argument is ignored. It is there only so the value has the Function3 type that
     * row-scoped slots expect.
     */
    internal val `lambda$_140435552`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-140435552, false) @Composable { _: RowScope ->
        Icon(
            imageVector = Icons.Default.FastRewind,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
        )
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1161422040`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1161422040, false) @Composable { _: RowScope ->
        Icon(
            imageVector = Icons.Default.FastForward,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
        )
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Takes no scope, unlike the two lambdas above, so it can be passed wherever a Function2 slot
     * is expected.
     */
    internal val `lambda$436636776`: Function2<Composer, Int, Unit> = composableLambdaInstance(436636776, false) @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
        )
    } as Function2<Composer, Int, Unit>
}
