/*
 * Snapshots the layout's current container state as a RawConstraintSet each time it is invoked.
 * The first snapshot is stored in both start and end, and every later one goes to the channel for
 * whoever collects it.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class PortraitPreviewConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        // Cloning gives each snapshot its own copy instead of a reference to the live container
        // object.
        val set = RawConstraintSet(scope.containerObject.clone())
        // The first snapshot seeds both states; later ones are sent through the channel.
        if (start.value == null || end.value == null) {
            start.value = set
            end.value = start.value
        } else {
            // trySend never suspends, and its result is not checked here.
            channel.trySend(set)
        }
    }
}
