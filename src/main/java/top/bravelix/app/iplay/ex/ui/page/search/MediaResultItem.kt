/*
 * Renders one search result as a 174 dp wide card. The card shows an image, or a two-colour
 * gradient when there is no image URL, with a darkening vertical gradient and the title of up to
 * two lines laid over it. On screens wider than 1000 dp the card can take focus, and focus scales
 * it to 1.1, raises its elevation and darkens the overlay. On narrower screens the focus flag is
 * never set, so the card keeps its resting look. Clicks go straight to the caller's onClick.
 */
package top.bravelix.app.iplay.ex.ui.page.search

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import top.bravelix.app.iplay.model.MediaModel

/**
 * The caller's modifier comes first on the outer Column, so the fixed width and the focus scale
 * are applied after anything the caller adds.
 */
@Composable
fun MediaResultItem(
    media: MediaModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the onFocusChanged callback, which is attached just in wide mode, writes this flag. On
    // narrow screens it stays false, which keeps the elevation at 2 dp and the overlay alpha at
    // 0.7.
    var isFocused by remember { mutableStateOf(false) }
    // This is read from the current configuration, so a resize or rotation recomposes the card and
    // can switch modes. For example, 960 dp is narrow and 1280 dp is wide.
    val isWide = LocalConfiguration.current.screenWidthDp > 1000
    // Animates between 1.0 and 1.1 over 200 ms. Losing focus, or dropping out of wide mode,
    // animates it back to 1.0.
    val scale by animateFloatAsState(
        targetValue = if (isWide && isFocused) 1.1f else 1.0f,
        animationSpec = tween(200),
        label = "mediaResultScale"
    )
    
    // The scale modifier does not change the layout size, so a focused card draws about 191 dp
    // wide inside its 174 dp slot.
    Column(
        modifier = modifier
            .width(174.dp)
            .scale(scale),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An extra focus target is added only in wide mode. In narrow mode the Modifier is empty
        // and adds nothing.
        val focusModifier = if (isWide) {
            Modifier
                .focusable()
        } else Modifier

        // onFocusChanged sits ahead of clickable and focusable so it can observe their focus
        // targets. hasFocus is true when any of them holds focus.
        Card(
            modifier = Modifier
                .width(174.dp)
                .height(98.dp)
                .then(if (isWide) Modifier.onFocusChanged { isFocused = it.hasFocus } else Modifier)
                .clickable(onClick = onClick)
                .then(focusModifier),
            shape = RoundedCornerShape(8.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = if (isFocused) 4.dp else 2.dp),
        ) {
            // Children draw in order: the image or placeholder first, then a gradient that runs
            // from transparent to black over the full height, then the title on top.
            Box(modifier = Modifier.fillMaxSize()) {
                // Background Image
                val type = media.type
                // The check ignores case, so "Movie" or "SERIES" selects the backdrop, while any
                // other type, such as "episode", selects the primary image. A null image gives
                // null.
                val backdrop = if (listOf(
                    "movie",
                    "series"
                ).contains(type.lowercase())) media.image?.backdrop else media.image?.primary

                // A null URL and an empty URL both fall through to the gradient placeholder.
                if (!backdrop.isNullOrEmpty()) {
                    val context = LocalContext.current
                    // Crossfade fades the image in once it has loaded, instead of swapping it in
                    // abruptly.
                    val request = ImageRequest.Builder(context)
                        .data(backdrop)
                        .crossfade(true)
                        .build()
                    
                    // Crop fills the 174×98 area, and the clip rounds the corners to match the
                    // card's 8 dp shape.
                    AsyncImage(
                        model = request,
                        contentDescription = media.title,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Gradient placeholder if no image
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(Color(0xFFAB47BC), Color(0xFFEC407A))
                                )
                            )
                    )
                }

                // Gradient Overlay
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = if (isFocused) 0.8f else 0.7f)
                                ),
                                startY = 0f,
                                endY = Float.POSITIVE_INFINITY
                            )
                        )
                )

                // Text Content
                Text(
                    text = media.title ?: "Unknown Title",
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(8.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
