/*
 * Draws small rounded text chips: IPlayTag renders a padded, centered label on a colored surface,
 * and the red, blue and green variants fix the fill and white text before delegating to it. A tag
 * reacts to taps only when an onClick is given.
 */
package top.bravelix.app.iplay.compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun IPlayTag(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    onClick: (() -> Unit)? = null
) {
    // The clip and the Surface share this shape so the ripple and the background keep the same 6dp
    // corners.
    val shape = RoundedCornerShape(6.dp)
    // Clipping before clickable keeps the ripple inside the corners; a null onClick adds an empty
    // Modifier, so the tag gets no click handling.
    val tagModifier = modifier
        .clip(shape)
        .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)

    Surface(
        modifier = tagModifier,
        shape = shape,
        color = color
    ) {
        // Padding on the text makes the chip width follow the label plus 12dp per side.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = contentColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun IPlayRedTag(
    text: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // Passes modifier and onClick through unchanged, as do the blue and green variants below.
    IPlayTag(
        text = text,
        modifier = modifier,
        color = Color(0xFFE53E3E),
        contentColor = Color.White,
        onClick = onClick
    )
}

@Composable
fun IPlayBlueTag(
    text: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    IPlayTag(
        text = text,
        modifier = modifier,
        color = Color(0xFF3182CE),
        contentColor = Color.White,
        onClick = onClick
    )
}

@Composable
fun IPlayGreenTag(
    text: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    IPlayTag(
        text = text,
        modifier = modifier,
        color = Color(0xFF38A169),
        contentColor = Color.White,
        onClick = onClick
    )
}
