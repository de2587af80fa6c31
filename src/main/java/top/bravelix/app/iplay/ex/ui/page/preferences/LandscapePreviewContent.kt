/*
 * Composable lambda that lays out a landscape player preview inside a ConstraintLayout scope: flow
 * rows of configured buttons at the four corners, a centered skip/play/skip row, two fixed time
 * labels and a progress bar between them. Each call writes the tracker state, records the scope's
 * helpersHashCode, resets the scope, then creates fresh references and places every child against
 * them. Constraint blocks that capture references are remembered, keyed on those references. After
 * all children are placed, the hash is compared again, and onHelpersChanged is scheduled only when
 * it moved.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import top.bravelix.app.iplay.ex.preferences.PlayerButton

class LandscapePreviewContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val topLeftButtons: List<PlayerButton>,
    private val topRightButtons: List<PlayerButton>,
    private val bottomLeftButtons: List<PlayerButton>,
    private val bottomRightButtons: List<PlayerButton>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(
    ) {
        // The tracker is written first on every invocation, before any scope work, so each run of
        // this content is recorded as a state write.
        contentTracker.value = Unit
        // The hash is captured before the reset so it can be compared with the value left after
        // the children below register their helpers.
        val helpersHashCode: Int = scope.helpersHashCode
        // Resetting clears the scope so createRefs hands out a fresh set of references for this
        // pass.
        scope.reset()
        with(scope) {
            // Roles: ref top-left row, ref1 top-right row, ref2 center controls, ref3 bottom-left
            // row, ref4 bottom-right row, ref5 position label, ref6 progress bar, ref7 duration
            // label.
            val (ref, ref1, ref2, ref3, ref4, ref5, ref6, ref7) = createRefs()
            // The constraint is remembered keyed on ref1, so a new block is built only when the
            // top-right reference changes.
            FlowRow(
                modifier = Modifier.constrainAs(ref, remember(ref1) { LandscapePreviewConstraint1(ref1) }),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
                content = LandscapePreviewTopLeftButtons(topLeftButtons)
            )
            FlowRow(
                modifier = Modifier.constrainAs(ref1, LandscapePreviewConstraint3),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                content = LandscapePreviewTopRightButtons(topRightButtons)
            )
            // Placed using both the top-right row and the bottom-left row, so it depends on two
            // other children's positions.
            Row(
                modifier = Modifier.constrainAs(
                    ref2,
                    remember(ref1, ref3) { LandscapePreviewConstraint5(ref1, ref3) }
                ),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                PreviewIconButton(Icons.Default.SkipPrevious, 28.dp)
                PreviewIconButton(Icons.Default.PlayArrow, 36.dp)
                PreviewIconButton(Icons.Default.SkipNext, 28.dp)
            }
            // Positioned from the progress bar and the bottom-right row, so those two must also be
            // constrained for it to resolve.
            FlowRow(
                modifier = Modifier.constrainAs(ref3, remember(ref6, ref4) { LandscapePreviewConstraint7(ref6, ref4) }),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
                content = LandscapePreviewBottomLeftButtons(bottomLeftButtons)
            )
            FlowRow(
                modifier = Modifier.constrainAs(ref4, remember(ref6) { LandscapePreviewConstraint9(ref6) }),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                content = LandscapePreviewBottomRightButtons(bottomRightButtons)
            )
            // Both time labels are fixed sample text, not real playback values.
            Text(
                text = "1:23",
                modifier = Modifier.constrainAs(ref5, LandscapePreviewConstraint11),
                color = Color.White,
                fontSize = 10.sp
            )
            Text(
                text = "4:56",
                modifier = Modifier.constrainAs(ref7, LandscapePreviewConstraint12),
                color = Color.White,
                fontSize = 10.sp
            )
            // Anchored between the two time labels, whose references are the remember keys.
            LinearProgressIndicator(
                progress = LandscapePreviewProgress,
                modifier = Modifier.constrainAs(ref6, remember(ref5, ref7) { LandscapePreviewConstraint14(ref5, ref7) }),
                color = Color.White,
                trackColor = Color.Gray
            )
        }
        // A changed hash means the helpers differ from the last pass; the callback runs through
        // SideEffect, which fires only after this composition is committed.
        if (scope.helpersHashCode != helpersHashCode) {
            SideEffect(onHelpersChanged)
        }
    }
}
