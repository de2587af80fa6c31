/*
 * Composables that draw album art for the music player. There are three: a rounded card that spins
 * while playing, a wrapper that sizes that card from its constraints, and a circular vinyl-style
 * disc. Both image paths load the URL with Coil, using one drawable as both placeholder and error
 * image. When the result is bitmap-backed, they extract a Monet color in a coroutine and pass it
 * to onColorExtracted. Some failure states report null instead. A null or empty URL draws a themed
 * music-note icon and never calls the callback.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import com.microsoft.fluent.mobile.icons.R
import android.graphics.drawable.BitmapDrawable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.ex.ui.page.home.extractMonetColor
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Shows the URL's image in a card that rotates while playing, or the default art when there is no
 * URL, and reports the image's extracted color (or null) to onColorExtracted.
 */
@Composable
fun AlbumArtSection(
    artImageUrl: String?,
    isPlaying: Boolean,
    onColorExtracted: (Color?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Scope tied to this composition, so extraction coroutines launched from the image callback
    // are cancelled when the composable leaves the tree.
    val coroutineScope = rememberCoroutineScope()
    
    // Rotation animation when playing
    val rotationAngle by animateFloatAsState(
        targetValue = if (isPlaying) 360f else 0f,
        animationSpec = tween(durationMillis = if (isPlaying) 10000 else 0),
        label = "album_rotation",
        finishedListener = { if (isPlaying) { } }
    )
    
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Both null and "" take the default branch, so Coil is never asked to load an empty URL
        // and no color is reported for it.
        if (!artImageUrl.isNullOrEmpty()) {
            // The rotation tween runs 0 to 360 over 10000 ms, which is 36 degrees per second. On
            // pause its duration is 0, and the rotate modifier is given 0f, so the card snaps
            // upright at once.
            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .rotate(if (isPlaying) rotationAngle else 0f),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
            ) {
                // The same drawable is the placeholder and the error image, so the slot is never
                // blank while loading or after a failure. onState turns each load state into a
                // color callback.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(artImageUrl)
                        .crossfade(true)
                        .placeholder(top.bravelix.app.iplay.R.drawable.hand_drawn_3)
                        .error(top.bravelix.app.iplay.R.drawable.hand_drawn_3)
                        .build(),
                    contentDescription = "Album Art",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    onState = { state ->
                        when (state) {
                            is AsyncImagePainter.State.Loading -> { }
                            is AsyncImagePainter.State.Success -> {
                                // The safe cast means only bitmap-backed results produce a color.
                                // Any other drawable type skips the callback, and the caller keeps
                                // whatever it last received.
                                val drawable = state.result.drawable as? BitmapDrawable
                                if (drawable != null) {
                                    val bitmap = drawable.bitmap
                                    // onState is a plain callback, so extraction is launched in
                                    // the remembered scope. If several Success states arrive, each
                                    // launches its own extraction, and each result reaches the
                                    // callback as it completes.
                                    coroutineScope.launch {
                                        val color = extractMonetColor(bitmap!!)
                                        onColorExtracted(color)
                                    }
                                }
                            }
                            is AsyncImagePainter.State.Error -> {
                                // A failed load reports null rather than nothing, so the caller
                                // hears of a failure instead of being left with no callback.
                                onColorExtracted(null)
                            }
                            is AsyncImagePainter.State.Empty -> {
                                // The Empty state is treated like an error and also reports null.
                                onColorExtracted(null)
                            }
                        }
                    }
                )
            }
        } else {
            // Default album art placeholder
            DefaultAlbumArt(
                isPlaying = isPlaying,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Fallback art with the same shape and elevation as the image card, so switching branches keeps
 * the outline. The card itself does not spin. Only its icon tilts to 10 degrees over 1000 ms while
 * playing and eases back to 0 when paused.
 */
@Composable
private fun DefaultAlbumArt(
    isPlaying: Boolean,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
    ) {
        // Children stack in order: the radial gradient is drawn first and the icon on top. The
        // gradient's 300f radius is in pixels, so it covers a different share of the card at
        // different screen densities.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Gradient background
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                                MaterialTheme.colorScheme.surfaceVariant
                            ),
                            radius = 300f
                        )
                    )
            )
            
            // Music note icon
            val iconRotation by animateFloatAsState(
                targetValue = if (isPlaying) 10f else 0f,
                animationSpec = tween(durationMillis = 1000),
                label = "icon_rotation"
            )
            
            // The 120.dp icon is fixed in size and does not scale with the card.
            Icon(
                imageVector = R.drawable.ic_fluent_music_note_1_24_filled.getVector(),
                contentDescription = "Default Album Art",
                modifier = Modifier
                    .size(120.dp)
                    .rotate(iconRotation),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
            )
        }
    }
}

/**
 * Sizes AlbumArtSection from the space it is given and centers it there, passing the URL, playing
 * state and color callback through unchanged.
 */
@Composable
fun ResponsiveAlbumArt(
    artImageUrl: String?,
    isPlaying: Boolean,
    onColorExtracted: (Color?) -> Unit,
    modifier: Modifier = Modifier
) {
    BoxWithConstraints(modifier = modifier) {
        // Uses 80% of the smaller side, so the art is always a square that fits. For example,
        // 400dp by 300dp gives 300dp × 0.8 = 240dp, leaving 30dp above and below and 80dp on each
        // side.
        val albumArtSize = minOf(maxWidth, maxHeight) * 0.8f
        
        AlbumArtSection(
            artImageUrl = artImageUrl,
            isPlaying = isPlaying,
            onColorExtracted = onColorExtracted,
            modifier = Modifier
                .size(albumArtSize)
                .align(Alignment.Center)
        )
    }
}

/**
 * Vinyl-style disc that turns in steps while playing. It draws translucent groove rings, the album
 * art clipped to a circle at 60% of the disc (or an icon), and a center hole in the background
 * color.
 */
@Composable
fun VinylAlbumArt(
    artImageUrl: String?,
    isPlaying: Boolean,
    onColorExtracted: (Color?) -> Unit,
    modifier: Modifier = Modifier
) {
    val coroutineScope = rememberCoroutineScope()
    // The angle only grows and is never wrapped. Rotation repeats every 360 degrees, so 370 draws
    // the same as 10.
    var rotationAngle by remember { mutableFloatStateOf(0f) }
    
    // Continuous rotation when playing
    LaunchedEffect(isPlaying) {
        // LaunchedEffect is keyed on isPlaying, so each change of playing state cancels the
        // running coroutine and starts a new one. The loop stops at its next delay when the key
        // changes.
        if (isPlaying) {
            while (isPlaying) {
                // One degree every 50 ms is about 20 degrees per second, or one full turn in
                // roughly 18 seconds, plus whatever time each frame adds.
                rotationAngle += 1f
                delay(50) // Adjust speed
            }
        }
    }
    
    // While paused, the rotate modifier gets 0 and the disc shows upright. rotationAngle still
    // keeps its count, so on resume the disc jumps back to that angle and carries on from there.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Vinyl record effect
        Card(
            modifier = Modifier
                .fillMaxSize()
                .rotate(if (isPlaying) rotationAngle else 0f),
            shape = CircleShape,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 16.dp)
        ) {
            // TopStart only affects the groove boxes. The art, the icon and the hole each align to
            // Center themselves. The five grooves are inset by index × 20dp, with alpha 0.10,
            // 0.08, 0.06, 0.04 and 0.02. The overlapping layers make the disc darker toward the
            // middle.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Vinyl grooves effect
                repeat(5) { index ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding((index * 20).dp)
                            .background(
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f - index * 0.02f),
                                shape = CircleShape
                            )
                    )
                }
                
                // Album art
                if (!artImageUrl.isNullOrEmpty()) {
                    // The image fills 60% of the disc and is clipped to a circle. Only Success and
                    // Error call back here. Loading and Empty are ignored, unlike AlbumArtSection,
                    // which reports null for Empty.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(artImageUrl)
                            .crossfade(true)
                            .placeholder(top.bravelix.app.iplay.R.drawable.hand_drawn_3)
                            .error(top.bravelix.app.iplay.R.drawable.hand_drawn_3)
                            .build(),
                        contentDescription = "Album Art",
                        modifier = Modifier
                            .fillMaxSize(0.6f)
                            .align(Alignment.Center)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                        onState = { state ->
                            when (state) {
                                is AsyncImagePainter.State.Success -> {
                                    // This is the same bitmap-only extraction as in
                                    // AlbumArtSection. A result that is not bitmap-backed gives no
                                    // callback.
                                    val drawable = state.result.drawable as? BitmapDrawable
                                    if (drawable != null) {
                                        val bitmap = drawable.bitmap
                                        coroutineScope.launch {
                                            val color = extractMonetColor(bitmap!!)
                                            onColorExtracted(color)
                                        }
                                    }
                                }
                                is AsyncImagePainter.State.Error -> {
                                    // A failed load reports null so the caller hears of the
                                    // failure.
                                    onColorExtracted(null)
                                }
                                else -> { }
                            }
                        }
                    )
                } else {
                    // Fallback when the URL is null or empty. It is a 60dp icon that turns with
                    // the disc, and this branch never calls onColorExtracted.
                    Icon(
                        imageVector = R.drawable.ic_fluent_music_note_1_24_filled.getVector(),
                        contentDescription = "Default Album Art",
                        modifier = Modifier
                            .size(60.dp)
                            .align(Alignment.Center),
                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                    )
                }
                
                // Center hole
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.Center)
                        .background(
                            color = MaterialTheme.colorScheme.background,
                            shape = CircleShape
                        )
                )
            }
        }
    }
}
