/*
 * Draws small mock-ups of the player controls from given button lists. Each preview is a
 * ConstraintLayout on a black rounded panel with a fixed aspect ratio. It holds button regions,
 * fixed centre controls, two fixed time labels and a seekbar at 30%. A region is a
 * PlayerButtonLayout drawn inside a FlowRow, and its place is set by an AlignCallback passed to
 * constrainAs. Those callbacks can name references placed later in the same block, because all
 * references are created up front.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayout
import top.bravelix.app.iplay.ex.preferences.PlayerButton

/** Places one element of a preview in its ConstraintLayout. */
interface AlignCallback : (ConstrainScope) -> Unit

/** The buttons of one region of a preview, laid out in its FlowRow. */
interface PlayerButtonLayout {
    /**
     * Buttons is an extension on FlowRowScope, so a caller needs both the layout and a
     * FlowRowScope as receivers, which Buttons below supplies through with(layout).
     */
    @Composable
    fun FlowRowScope.Buttons()
}

@Composable
fun PreviewIconButton(icon: ImageVector, size: Dp) {
    Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(size))
}

/** A player button as the controls show it, drawn small. */
@Composable
fun PreviewButton(button: PlayerButton, size: Dp) {
    // The circle is 6 dp wider than the given size, and the icon is 70% of the size: for 20 dp the
    // circle is 26 dp and the icon 14 dp.
    Box(
        modifier = Modifier.size(size + 6.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center,
    ) {
        PreviewIconButton(button.icon, size * 0.7f)
    }
}

// Both forms are called; the JVM name keeps them apart.
@JvmName("previewButtonOf")
@Composable
fun PlayerButton.PreviewButton(size: Dp) = PreviewButton(this, size)

/**
 * Shared base for both previews. clip comes before background so the black fill gets the rounded
 * corners, and padding comes after it so the black runs under the 8 dp inset. Each preview appends
 * its own aspectRatio.
 */
private val previewModifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.Black).padding(8.dp)

@Composable
private fun CenterControls() {
    Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
        PreviewIconButton(Icons.Default.SkipPrevious, 28.dp)
        PreviewIconButton(Icons.Default.PlayArrow, 36.dp)
        PreviewIconButton(Icons.Default.SkipNext, 28.dp)
    }
}

@Composable
private fun TimeText(text: String, modifier: Modifier) = Text(text, modifier = modifier, color = Color.White, fontSize = 10.sp)

/**
 * Progress is fixed at 0.3, drawn as 30% white over a grey track.
 */
@Composable
private fun Seekbar(modifier: Modifier) =
    LinearProgressIndicator(progress = { 0.3f }, modifier = modifier, color = Color.White, trackColor = Color.Gray)

@Composable
private fun Buttons(layout: PlayerButtonLayout, modifier: Modifier) {
    // Buttons wrap onto new lines when the region is too narrow, with 2 dp gaps in both directions
    // and wrapped lines centred vertically.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
    ) { with(layout) { Buttons() } }
}

/** The controls in landscape: the top-right and both bottom regions around the seekbar. */
@Composable
fun LandscapePreview(topRight: List<PlayerButton>, bottomLeft: List<PlayerButton>, bottomRight: List<PlayerButton>) {
    ConstraintLayout(previewModifier.aspectRatio(16f / 9f)) {
        // All eight references are created at once so that constraints can point at elements
        // placed later, such as the seekbar used by the bottom-left buttons.
        val (topLeftRef, topRightRef, middle, bottomLeftRef, bottomRightRef, position, seekbar, duration) = createRefs()
        // The top-left region always holds just the back arrow; only the other three regions come
        // from the arguments.
        Buttons(TopLeftButtons(listOf(PlayerButton.BACK_ARROW)), Modifier.constrainAs(topLeftRef, TopLeftConstraint(topRightRef)))
        Buttons(TopRightButtons(topRight), Modifier.constrainAs(topRightRef, TopRightAlign))
        Box(Modifier.constrainAs(middle, MiddleConstraint(topRightRef, bottomLeftRef)), contentAlignment = Alignment.Center) {
            CenterControls()
        }
        Buttons(BottomLeftButtons(bottomLeft), Modifier.constrainAs(bottomLeftRef, BottomRightConstraint(seekbar, bottomRightRef)))
        Buttons(BottomRightButtons(bottomRight), Modifier.constrainAs(bottomRightRef, SeekbarRightAlign(seekbar)))
        TimeText("1:23", Modifier.constrainAs(position, BottomLeftAlign))
        TimeText("4:56", Modifier.constrainAs(duration, BottomRightAlign))
        Seekbar(Modifier.constrainAs(seekbar, PositionTimeConstraint(position, duration)))
    }
}

/** The controls in portrait: the top-right buttons on top, the portrait bottom row above the seekbar. */
@Composable
fun PortraitPreview(topButtons: List<PlayerButton>, bottomButtons: List<PlayerButton>) {
    // Portrait uses six references and a 9:16 panel. It has no bottom-right region, so the bottom
    // row is drawn with BottomLeftButtons.
    ConstraintLayout(previewModifier.aspectRatio(9f / 16f)) {
        val (top, middle, bottom, position, seekbar, duration) = createRefs()
        Buttons(PortraitPreviewTopButtons(topButtons), Modifier.constrainAs(top, PortraitPreviewRootConstraints))
        Box(Modifier.constrainAs(middle, PortraitPreviewTopControlsConstraints(top, bottom)), contentAlignment = Alignment.Center) {
            CenterControls()
        }
        Buttons(BottomLeftButtons(bottomButtons), Modifier.constrainAs(bottom, PortraitPreviewSeekbarConstraints(seekbar)))
        TimeText("1:23", Modifier.constrainAs(position, PortraitPreviewStartBottomConstraints))
        TimeText("4:56", Modifier.constrainAs(duration, PortraitPreviewEndBottomConstraints))
        Seekbar(Modifier.constrainAs(seekbar, PortraitPreviewTimeConstraints(position, duration)))
    }
}
