/*
 * Shows a spinning arrow icon as a loading cue. RotatingIcon runs an infinite transition that
 * turns the icon once per second and applies the angle through the rotate modifier.
 * TopAppBarLoadingIndicator puts that icon inside a clickable button, and can show the same arrow
 * standing still instead. FullScreenLoadingIndicator is a larger, primary-coloured use of the same
 * spinner. None of them keep state of their own apart from the transition that Compose remembers.
 */
package top.bravelix.app.iplay.ex.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.microsoft.fluent.mobile.icons.R

import top.bravelix.app.iplay.ex.ui.page.home.navigationAccessibility
import top.bravelix.app.iplay.ex.ui.utils.getVector

@Composable
fun RotatingIcon(
    modifier: Modifier = Modifier,
    vector: ImageVector = getVector(R.drawable.ic_fluent_arrow_clockwise_24_filled),
    size: Dp = 24.dp,
    color: Color = MaterialTheme.colorScheme.primary,
    contentDescription: String? = null
) {
    val infiniteTransition = rememberInfiniteTransition(label = "rotation")
    // The angle goes from 0 to 360 in 1000 ms with linear easing, so the speed stays constant; at
    // 250 ms the angle is 90 degrees. Restart jumps from 360 back to 0, which is the same pose, so
    // no seam shows between turns.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )
    
    Icon(
        imageVector = vector,
        contentDescription = contentDescription,
        modifier = modifier
            .size(size)
            .rotate(rotation),
        tint = color
    )
}

@Composable
fun TopAppBarLoadingIndicator(
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    color: Color = MaterialTheme.colorScheme.onSurface,
    rotating: Boolean = true,
    onClick: () -> Unit = {}
) {
    // This modifier is built from a fresh Modifier with fixed labels and the same onClick, so it
    // goes on the button. The caller's modifier is passed down to the icon instead.
    val accessibleModifier = Modifier.navigationAccessibility(
        "Refresh Button",
        "Refresh Button",
        onClick
    )
    IconButton(
        onClick = onClick,
        modifier = accessibleModifier
    ) {
        // When not rotating, the same arrow is drawn with the same size and tint, so switching the
        // flag leaves the layout unchanged.
        if (rotating) {
            RotatingIcon(
                vector = getVector(R.drawable.ic_fluent_arrow_clockwise_24_filled),
                size = size,
                color = color,
                modifier = modifier,
                contentDescription = "Loading"
            )
        } else {
            Icon(
                imageVector = getVector(R.drawable.ic_fluent_arrow_clockwise_24_filled),
                contentDescription = "Loading",
                modifier = modifier.size(size),
                tint = color,
            )
        }
    }
}

@Composable
fun FullScreenLoadingIndicator(
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    color: Color = MaterialTheme.colorScheme.primary
) {
    // The default size of 48 dp is twice the top-bar default.
    RotatingIcon(
        vector = getVector(R.drawable.ic_fluent_arrow_clockwise_24_filled),
        size = size,
        color = color,
        modifier = modifier,
        contentDescription = "Loading"
    )
}
