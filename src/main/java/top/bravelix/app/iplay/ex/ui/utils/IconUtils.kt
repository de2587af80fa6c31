/*
 * Composable loading of vector resources by id, plus a modifier that is applied only when a
 * condition holds.
 */
package top.bravelix.app.iplay.ex.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

val Int.vector: ImageVector
    @Composable get() { return ImageVector.vectorResource(this) }
fun Modifier.runIf(condition: Boolean, block: (Modifier) -> Modifier): Modifier {
    // block receives a fresh empty Modifier, and its result is chained after this. When the
    // condition is false, the receiver is returned unchanged.
    return if (condition) then(block(Modifier)) else this
}
