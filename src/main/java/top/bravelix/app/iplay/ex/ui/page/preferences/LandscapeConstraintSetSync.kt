/*
 * Publishes a cloned snapshot of the scope's container object as a RawConstraintSet. The first
 * call seeds both start and end, and each later call sends the snapshot to the channel.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class LandscapeConstraintSetSync(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : Function0<Unit> {
    override fun invoke() {
        // The clone is used so that later edits to the scope's container object do not reach the
        // published set.
        val set = RawConstraintSet(scope.containerObject.clone())
        // Seeding happens while either state is null. After that, trySend does not suspend, and
        // its result is not checked.
        if (start.value != null && end.value != null) {
            channel.trySend(set)
        } else {
            start.value = set
            // After seeding, both states hold the same instance.
            end.value = start.value
        }
    }
}
