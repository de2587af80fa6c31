/*
 * Builds the content of a constraint-based player preview: a wrapping row of top buttons, a
 * centered row of previous, play and next icons, a scrollable row of bottom buttons, and a
 * progress bar between two time labels at the bottom. Each invocation first records in shared
 * state that the content has been recomposed, then rebuilds its references and constraints in the
 * given scope. After the composition is applied, it sends a message on the channel when the two
 * start and end states differ.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import top.bravelix.app.iplay.ex.preferences.PlayerButton

@Stable
private class ConstraintLayoutContent(
  private val contentTracker: MutableState<Unit>,
  private val compositionSource: Ref<CompositionSource>,
  scope: ConstraintLayoutScope,
  channel: Channel<Int>,
  start: MutableState<Any>,
  end: MutableState<Any>,
  topButtons: List<PlayerButton>,
  bottomButtons: List<PlayerButton>,
) : @Composable () -> Unit {
  /**
   * The names start and end refer to these MutableState fields only outside the constrainAs
   * blocks. Inside those blocks, the same names resolve to the anchors of the constraint scope.
   */
  private val scope = scope
  private val channel = channel
  private val start = start
  private val end = end
  private val topButtons = topButtons
  private val bottomButtons = bottomButtons
  @Composable
  override operator fun invoke() {
    // Writing to the tracker marks the content as recomposed for any reader of that state, such as
    // the measure policy that reads the same type of tracker during measurement.
    contentTracker.value = Unit
    if (compositionSource.value == CompositionSource.Unknown) {
      compositionSource.value = CompositionSource.Content
    }
    // Resetting first makes createRefs hand out new references on each composition instead of
    // adding to those from the previous pass.
    scope.reset()
    with(scope) {
      val (topRow, centerRow, bottomRow, startTime, progress, endTime) = createRefs()
      
      FlowRow(
        modifier = Modifier
          .constrainAs(topRow) {
            
          },
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
      ) {
        topButtons.forEach {
          PreviewButton(it, 22.dp)
        }
      }
      
      Row(
        modifier = Modifier
          .constrainAs(centerRow) {
            // The center row is held vertically between the top row and the bottom row, and has no
            // horizontal links.
            top.linkTo(topRow.bottom)
            bottom.linkTo(bottomRow.top)
          },
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        PreviewIconButton(Icons.Default.SkipPrevious, 28.dp)
        PreviewIconButton(Icons.Default.PlayArrow, 36.dp)
        PreviewIconButton(Icons.Default.SkipNext, 28.dp)
      }
      
      Row(
        modifier = Modifier
          .constrainAs(bottomRow) {
            // The layout is stacked from the bottom up: the time labels sit on the parent bottom,
            // the progress bar is level with them, and this row sits above the progress bar.
            bottom.linkTo(progress.top)
          }
          .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        bottomButtons.forEach {
          PreviewButton(it, 22.dp)
        }
      }
      
      Text(
        text = "1:23",
        modifier = Modifier.constrainAs(startTime) {
          start.linkTo(parent.start)
          bottom.linkTo(parent.bottom)
          
        },
        color = Color.White,
        fontSize = 10.sp,
      )
      
      Text(
        text = "4:56",
        modifier = Modifier.constrainAs(endTime) {
          end.linkTo(parent.end)
          bottom.linkTo(parent.bottom)
          
        },
        color = Color.White,
        fontSize = 10.sp,
      )
      
      LinearProgressIndicator(
        progress = { 0f },
        modifier = Modifier.constrainAs(progress) {
          // The bar stretches across the gap between the two time labels and is centered
          // vertically on the start label.
          start.linkTo(startTime.end)
          end.linkTo(endTime.start)
          top.linkTo(startTime.top)
          bottom.linkTo(startTime.bottom)
        },
        color = Color.White,
        trackColor = Color.Gray,
      )
    }

    // Runs after every composition to report content changes to the layout
    val onContentChanged = remember(scope, channel) {
      {
        // For example, when start holds one anchor and end holds another, the scope's hash code is
        // sent. trySend does not suspend, so if the channel is full or closed the value is dropped
        // and the result is ignored.
        if (start.value != end.value) {
          channel.trySend(scope.hashCode())
        }
      }
    }
    SideEffect(onContentChanged)
  }
}
