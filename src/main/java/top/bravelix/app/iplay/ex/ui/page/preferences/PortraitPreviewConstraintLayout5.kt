/*
 * Draws a fixed portrait player preview inside a ConstraintLayoutScope: top buttons that wrap at
 * the top, centered skip and play icons, a horizontally scrolling row of bottom buttons, sample
 * time labels and a progress bar pinned to 0.3. The composable lambda is stored in a field, and
 * invoke runs it through its (Composer, Int) form. On each run it writes contentTracker, saves the
 * scope's helpersHashCode, resets the scope and then rebuilds all constraints. If the helpers hash
 * changed during the run, onHelpersChanged is scheduled with SideEffect.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import top.bravelix.app.iplay.ex.preferences.PlayerButton
import kotlin.jvm.functions.Function2

// Lambda for constraint preview content in portrait
class PortraitPreviewConstraintLayout5(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val topButtons: List<PlayerButton>,
    private val bottomButtons: List<PlayerButton>
) : Function2<Composer, Int, Unit> {

    // Composable body; run through its compiled (Composer, Int) form from invoke
    @OptIn(ExperimentalLayoutApi::class)
    private val content: @Composable () -> Unit = {
        contentTracker.value = Unit
        val helpersHashcode = scope.helpersHashCode
        scope.reset()
        with(scope) {
            // These refs are created after scope.reset(), so every run builds a fresh set of six
            // references.
            val (topScrollRef, centerRef, completedRef, completedValueRef, seekerRef, durationRef) = createRefs()
            // FlowRow moves top buttons onto extra lines when they exceed the width between the
            // 4dp insets, so this block can grow taller.
            FlowRow(
                modifier = Modifier.constrainAs(topScrollRef) {
                    top.linkTo(parent.top, 4.dp)
                    start.linkTo(parent.start, 4.dp)
                    end.linkTo(parent.end, 4.dp)
                },
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically)
            ) {
                // An empty topButtons list leaves this block with no height. The center row then
                // links directly below the top inset.
                for (button in topButtons) {
                    PreviewButton(button, 20.dp)
                }
            }
            Row(
                modifier = Modifier.constrainAs(centerRef) {
                    // The transport row is placed in the gap between the top flow and the bottom
                    // button row, and is centered in that gap.
                    top.linkTo(topScrollRef.bottom)
                    bottom.linkTo(completedRef.top)
                    centerHorizontallyTo(parent)
                },
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                PreviewIconButton(Icons.Default.SkipPrevious, 28.dp)
                PreviewIconButton(Icons.Default.PlayArrow, 36.dp)
                PreviewIconButton(Icons.Default.SkipNext, 28.dp)
            }
            Row(
                modifier = Modifier
                    .constrainAs(completedRef) {
                        // The bottom buttons sit 4dp above the seeker, and the seeker itself is
                        // aligned to the time labels at the parent's bottom.
                        bottom.linkTo(seekerRef.top, 4.dp)
                        start.linkTo(parent.start, 4.dp)
                        end.linkTo(parent.end, 4.dp)
                    }
                    .horizontalScroll(rememberScrollState(0)),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // These buttons are 22dp, while the top buttons are 20dp. This row scrolls rather
                // than wraps, so a long list does not push the seeker down.
                for (button in bottomButtons) {
                    PreviewButton(button, 22.dp)
                }
            }
            // The elapsed and total times are fixed sample text for the preview.
            Text(
                text = "1:23",
                modifier = Modifier.constrainAs(completedValueRef) {
                    bottom.linkTo(parent.bottom, 4.dp)
                    start.linkTo(parent.start, 4.dp)
                },
                color = Color.White,
                fontSize = 10.sp
            )
            Text(
                text = "4:56",
                modifier = Modifier.constrainAs(durationRef) {
                    bottom.linkTo(parent.bottom, 4.dp)
                    end.linkTo(parent.end, 4.dp)
                },
                color = Color.White,
                fontSize = 10.sp
            )
            // The progress value is fixed at 0.3. Its width fills the space between the two
            // labels, with a 4dp gap on each side, because the width uses fillToConstraints.
            LinearProgressIndicator(
                progress = { 0.3f },
                modifier = Modifier.constrainAs(seekerRef) {
                    start.linkTo(completedValueRef.end, 4.dp)
                    end.linkTo(durationRef.start, 4.dp)
                    centerVerticallyTo(completedValueRef)
                    width = Dimension.fillToConstraints
                },
                color = Color.White,
                trackColor = Color.Gray
            )
        }
        if (scope.helpersHashCode != helpersHashcode) {
            // SideEffect runs the callback only after this composition is applied, and only when
            // the helpers hash differs from the value saved before reset.
            SideEffect(onHelpersChanged)
        }
    }

    /**
     * The cast is needed to call the composable lambda with the Composer and the changed-flags Int
     * passed to invoke.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Composer, p2: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(p1, p2)
    }
}
