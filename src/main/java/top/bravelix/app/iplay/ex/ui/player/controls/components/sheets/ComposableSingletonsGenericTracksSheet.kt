/*
 * Provides four lambdas that emit nothing, used as do-nothing defaults for optional slots in the
 * generic tracks sheet. Two take no argument, one takes any item value and one takes a RowScope. A
 * shared empty instance lets a slot draw nothing while still receiving a valid composable.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Empty default slots of the generic tracks sheet, kept as singletons with fixed group keys.
internal object `ComposableSingletons$GenericTracksSheetKt` {
    internal val `lambda$623239388`: Function2<Composer, Int, Unit> = composableLambdaInstance(623239388, false) @Composable {
    } as Function2<Composer, Int, Unit>

    /**
     * The Any? parameter is ignored, so this one instance fits an item slot whatever the item
     * type.
     */
    internal val `lambda$1384350070`: Function3<Any?, Composer, Int, Unit> = composableLambdaInstance(1384350070, false) @Composable { _: Any? ->
    } as Function3<Any?, Composer, Int, Unit>

    internal val `lambda$_83201394`: Function2<Composer, Int, Unit> = composableLambdaInstance(-83201394, false) @Composable {
    } as Function2<Composer, Int, Unit>

    /**
     * Ignores its RowScope and draws nothing in the row.
     */
    internal val `lambda$533376717`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(533376717, false) @Composable { _: RowScope ->
    } as Function3<RowScope, Composer, Int, Unit>
}
