/*
 * Renders a card whose header toggles a collapsible body, with the open/closed flag owned by the
 * caller rather than by the card. The card never changes the flag itself: both the clickable
 * header row and the arrow button ask for the opposite value through onExpand, and only a new
 * expanded value from the caller changes what is shown. That value drives the arrow's rotation
 * animation and whether the body is composed, while animateContentSize smooths the resulting
 * height change. The preview shows the expected wiring, with remembered state updated from
 * onExpand.
 */
package top.bravelix.app.iplay.ex.presentation.components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.ex.ui.theme.spacing

/**
 * expanded is read-only here, and onExpand receives the requested new value. The default elevation
 * passes zero for all six state parameters, so the card stays flat when pressed, focused, hovered
 * or dragged, and the border gives the outline instead.
 */
@Composable
fun ExpandableCard(
    expanded: Boolean,
    title: @Composable (Boolean) -> Unit,
    onExpand: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    colors: CardColors = CardDefaults.cardColors(),
    shape: Shape = MaterialTheme.shapes.large,
    stroke: BorderStroke = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(0.40f)),
    elevation: CardElevation = CardDefaults.cardElevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
    content: @Composable () -> Unit
) {
    // Arrow rotation: 0° when expanded, 180° when collapsed
    val state by animateFloatAsState(
        targetValue = if (expanded) 0f else 180f,
        label = "card_rotation"
    )
    // Resizing is animated on the card as a whole, so adding or removing the body grows or shrinks
    // the outer shape smoothly.
    Card (
        modifier = modifier.animateContentSize(),
        shape = shape,
        colors = colors,
        elevation = elevation,
        border = stroke
    ) {
        // Tapping anywhere in the header asks for the opposite state. Because there is no bottom
        // padding, the space below the header comes from the body Box's padding.
        Row(
            modifier = Modifier
                .clickable { onExpand(!expanded) }
                .padding(
                    start = MaterialTheme.spacing.medium,
                    top = MaterialTheme.spacing.medium,
                    end = MaterialTheme.spacing.extraSmall
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            title(expanded)
            Spacer(modifier = Modifier.weight(1f))
            // The button handles its own clicks and does not pass them to the row, so it repeats
            // the same toggle call. Rotating it by 180 turns the up arrow to point down while
            // collapsed.
            IconButton(
                onClick = { onExpand(!expanded) },
                modifier = Modifier.rotate(state),
            ) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowUp,
                    contentDescription = ""
                )
            }
        }

        Box(
            modifier = Modifier
                .animateContentSize()
                .padding(
                    start = MaterialTheme.spacing.medium,
                    end = MaterialTheme.spacing.medium,
                    bottom = MaterialTheme.spacing.medium
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // When collapsed, content leaves the composition, so any state it remembers is lost.
            // The Box's bottom padding still applies, which keeps a medium gap under the header.
            if (expanded) {
                content()
            }
        }
    }
}

@Preview
@Composable
private fun PreviewExpandableCard() {
    // The preview starts expanded and holds the flag itself, since ExpandableCard only reports
    // requests.
    var expanded by remember { mutableStateOf(true) }
    ExpandableCard(
        expanded,
        title = { Text(text = "My Header") },
        onExpand = { expanded = it },
    ) {
        Text(text = "Hello\nHello")
    }
}
