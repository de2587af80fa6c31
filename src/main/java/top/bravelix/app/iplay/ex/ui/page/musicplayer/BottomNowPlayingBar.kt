/*
 * Shows a compact now-playing bar for the current track from AudioPlaybackService's shared
 * playback state, with artwork, titles, play/pause, a progress line, and a queue list that unfolds
 * beneath it. Buttons never change playback here; each sends the service an Intent carrying an
 * action, plus an index extra for queue taps, and the result flows back through the shared state.
 * Queue and long-press menu visibility are local remembered flags in BottomNowPlayingBar, which
 * animates the queue height and trailing gap and hands them to QueueRollout. The bar and the queue
 * panel both draw on the same LayerBackdrop through glassBackdrop.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import android.content.Intent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.microsoft.fluent.mobile.icons.R as IconR
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Caps how many rows the open queue shows; longer playlists scroll inside the LazyColumn instead
 * of making the panel taller.
 */
private const val MaxVisibleQueueRows = 4
private val MiniPlayerHeight = 54.dp
private val QueueTopMargin = 6.dp
private val QueueVerticalPadding = 6.dp
/**
 * Shared by queueHeightFor and QueueTrackRow, so the computed panel height matches the real row
 * height.
 */
private val QueueRowHeight = 48.dp
/**
 * Gap below the bar while the queue is open; QueueClosedGap applies when it is closed, so the gap
 * shrinks from 10dp to 8dp as the queue opens.
 */
private val QueuePeekGap = 8.dp
private val QueueClosedGap = 10.dp
/**
 * Moves the long-press menu 8dp right and 10dp up from the bar's top-start corner.
 */
private val ContextMenuOffset = DpOffset(8.dp, (-10).dp)

@Composable
fun BottomNowPlayingBar(
    backdrop: LayerBackdrop,
    background: Any?,
    modifier: Modifier = Modifier,
    onOpenPlayer: (AudioTrack) -> Unit
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so
    // updates are picked up again when the screen returns.
    val state by AudioPlaybackService.sharedPlaybackState.collectAsStateWithLifecycle()
    // Without a current track the function returns before building any layout, so the whole bar is
    // hidden.
    val track = state.currentTrack ?: return
    val playlist = state.playlist
    var queueExpanded by remember { mutableStateOf(false) }
    var menuExpanded by remember { mutableStateOf(false) }
    // The flag alone doesn't open the queue: with an empty playlist it stays closed even after the
    // toggle is pressed.
    val canShowQueue = queueExpanded && playlist.isNotEmpty()
    // Computed even while closed, so QueueRollout can lay out rows at their final size and only
    // the clip animates.
    val queueHeight = queueHeightFor(playlist.size)
    // Animates between 0 and the full height over 280ms, the same duration as the gap animation,
    // so both move together.
    val animatedQueueHeight by animateDpAsState(
        targetValue = if (canShowQueue) queueHeight else 0.dp,
        animationSpec = tween(durationMillis = 280),
        label = "bottom_now_playing_queue_height",
    )
    val animatedQueueSpacing by animateDpAsState(
        targetValue = if (canShowQueue) QueuePeekGap else QueueClosedGap,
        animationSpec = tween(durationMillis = 280),
        label = "bottom_now_playing_gap",
    )
    // Example: position 30000 with duration 120000 gives 0.25; a position past the duration clamps
    // to 1, and a zero or negative duration gives 0 to avoid dividing by it.
    val progress = if (state.duration > 0L) {
        (state.currentPosition.toFloat() / state.duration).coerceIn(0f, 1f)
    } else {
        0f
    }
    val context = LocalContext.current

    // Children sit with no spacing; the space under the queue comes from the trailing Box at the
    // end.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        MiniPlayer(
            track = track,
            isPlaying = state.isPlaying,
            progress = progress,
            backdrop = backdrop,
            background = background,
            menuExpanded = menuExpanded,
            onMenuDismiss = { menuExpanded = false },
            onMenuOpen = { menuExpanded = true },
            onOpenPlayer = { onOpenPlayer(track) },
            onTogglePlay = {
                context.startService(
                    Intent(context, AudioPlaybackService::class.java)
                        .setAction(AudioPlaybackService.ACTION_TOGGLE_PLAY_PAUSE)
                )
            },
            onToggleQueue = { queueExpanded = !queueExpanded },
            onStop = {
                menuExpanded = false
                queueExpanded = false
                context.startService(
                    Intent(context, AudioPlaybackService::class.java)
                        .setAction(AudioPlaybackService.ACTION_STOP)
                )
            },
            onClearQueue = {
                menuExpanded = false
                queueExpanded = false
                context.startService(
                    Intent(context, AudioPlaybackService::class.java)
                        .setAction(AudioPlaybackService.ACTION_CLEAR_QUEUE)
                )
            },
        )
        // Always composed; at visibleHeight 0 its outer Box clips everything, so nothing shows.
        QueueRollout(
            list = playlist,
            currentTrackIndex = state.currentTrackIndex,
            visibleHeight = animatedQueueHeight,
            fullHeight = queueHeight,
            backdrop = backdrop,
            background = background,
            onPlayIndex = { index ->
                context.startService(
                    Intent(context, AudioPlaybackService::class.java)
                        .setAction(AudioPlaybackService.ACTION_PLAY_INDEX)
                        .putExtra(AudioPlaybackService.EXTRA_QUEUE_INDEX, index)
                )
            },
        )
        // Trailing spacer whose animated height sits between the queue and whatever follows the
        // bar.
        Box(modifier = Modifier.height(animatedQueueSpacing))
    }
}

// Top margin, vertical padding and at most MaxVisibleQueueRows rows.
private fun queueHeightFor(size: Int): Dp {
    // An empty or negative size yields no queue height at all, not even the margins.
    if (size <= 0) return 0.dp
    val rows = size.coerceAtMost(MaxVisibleQueueRows)
    // Example: 3 tracks gives 6 + 12 + 3·48 = 162dp; 10 tracks is capped at 4 rows, giving 6 + 12
    // + 192 = 210dp.
    return QueueTopMargin + QueueVerticalPadding * 2 + QueueRowHeight * rows
}

@Composable
private fun MiniPlayer(
    track: AudioTrack,
    isPlaying: Boolean,
    progress: Float,
    backdrop: LayerBackdrop,
    background: Any?,
    menuExpanded: Boolean,
    onMenuDismiss: () -> Unit,
    onMenuOpen: () -> Unit,
    onOpenPlayer: () -> Unit,
    onTogglePlay: () -> Unit,
    onToggleQueue: () -> Unit,
    onStop: () -> Unit,
    onClearQueue: () -> Unit,
) {
    // The text color is derived from the container color, so menu text contrasts with whatever
    // fill the background produced.
    val menuContainerColor = contextMenuContainerColor(background)
    val menuContentColor = contextMenuContentColor(menuContainerColor)
    // A tap on any part outside the buttons opens the full player, and a long press opens the
    // menu.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MiniPlayerHeight)
            .glassBackdrop(backdrop, background, alpha = 0.55f)
            .combinedClickable(
                onClick = onOpenPlayer,
                onLongClick = onMenuOpen,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Declared inside the Box, so it anchors to the bar's top-start corner before
        // ContextMenuOffset is applied.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = onMenuDismiss,
            offset = ContextMenuOffset,
            shape = RoundedCornerShape(12.dp),
            containerColor = menuContainerColor,
            shadowElevation = 0.dp,
        ) {
            // Runs onStop, which closes the menu and queue and then sends the stop action.
            DropdownMenuItem(
                text = { Text("停止并退出") },
                onClick = onStop,
                colors = MenuDefaults.itemColors(textColor = menuContentColor),
            )
            // Runs onClearQueue, which closes the menu and queue and then sends the clear-queue
            // action.
            DropdownMenuItem(
                text = { Text("清空播放列表") },
                onClick = onClearQueue,
                colors = MenuDefaults.itemColors(textColor = menuContentColor),
            )
        }
        // The 2dp bottom padding keeps the row clear of the 2dp progress line drawn along the
        // bottom edge.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 8.dp, top = 0.dp, end = 6.dp, bottom = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TrackArtwork(track, size = 40.dp, cornerRadius = 12.dp)
            // The weight lets the text take all space the artwork and two buttons leave, so long
            // titles are ellipsized instead of pushing the buttons out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                Text(
                    text = track.title,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = track.artist,
                    color = Color.White.copy(alpha = 0.72f),
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            IconButton(
                onClick = onTogglePlay,
                modifier = Modifier.size(36.dp),
                colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White),
            ) {
                Icon(
                    imageVector = if (isPlaying) {
                        getVector(IconR.drawable.ic_fluent_pause_24_filled)
                    } else {
                        getVector(IconR.drawable.ic_fluent_play_24_filled)
                    },
                    contentDescription = null,
                    modifier = Modifier.size(23.dp),
                )
            }
            // Only flips the local queue flag; no Intent is sent.
            IconButton(
                onClick = onToggleQueue,
                modifier = Modifier.size(36.dp),
                colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White),
            ) {
                Icon(
                    imageVector = getVector(IconR.drawable.ic_fluent_text_bullet_list_square_24_regular),
                    contentDescription = null,
                    modifier = Modifier.size(21.dp),
                )
            }
        }
        // Drawn last in the Box and aligned to the bottom, so it overlays the row's bottom edge;
        // the lambda reads progress at draw time.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(2.dp),
            color = Color.White.copy(alpha = 0.82f),
            trackColor = Color.White.copy(alpha = 0.18f),
        )
    }
}

@Composable
private fun QueueRollout(
    list: List<AudioTrack>,
    currentTrackIndex: Int,
    visibleHeight: Dp,
    fullHeight: Dp,
    backdrop: LayerBackdrop,
    background: Any?,
    onPlayIndex: (Int) -> Unit,
) {
    // The outer Box takes the animated height and clips, while the inner Column keeps the full
    // height, so the panel is revealed top-down instead of its rows being squeezed.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(visibleHeight)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(fullHeight),
        ) {
            // Transparent top margin, matching QueueTopMargin in queueHeightFor, so the gap under
            // the bar shows the content behind it.
            Box(modifier = Modifier.height(QueueTopMargin))
            // Its height excludes the top margin so margin plus list equals fullHeight; the
            // padding sits inside the glass surface.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(fullHeight - QueueTopMargin)
                    .glassBackdrop(backdrop, background, alpha = 0.58f)
                    .padding(vertical = QueueVerticalPadding),
            ) {
                // Keys are track ids, so ids must be distinct within the playlist because lazy
                // lists reject duplicate keys; the current row is matched by index, not by id.
                itemsIndexed(list, key = { _, item -> item.id }) { index, queuedTrack ->
                    QueueTrackRow(
                        track = queuedTrack,
                        isCurrent = index == currentTrackIndex,
                        onClick = { onPlayIndex(index) },
                    )
                }
            }
        }
    }
}

@Composable
internal fun QueueTrackRow(
    track: AudioTrack,
    isCurrent: Boolean,
    onClick: () -> Unit,
) {
    // Fixed at QueueRowHeight so the arithmetic in queueHeightFor matches what is drawn.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(QueueRowHeight)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TrackArtwork(track, size = 34.dp, cornerRadius = 9.dp)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = track.title,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = track.artist,
                color = Color.White.copy(alpha = 0.68f),
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Only the current row gets the note icon and a semibold title.
        if (isCurrent) {
            Icon(
                imageVector = getVector(IconR.drawable.ic_fluent_music_note_1_24_filled),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White,
            )
        }
    }
}

@Composable
private fun TrackArtwork(track: AudioTrack, size: Dp, cornerRadius: Dp) {
    val context = LocalContext.current
    // The same drawable serves as placeholder and error, so a missing or failing albumArt looks
    // the same as one still loading; the translucent background shows behind transparent artwork.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(track.albumArt)
            .crossfade(true)
            .placeholder(R.drawable.hand_drawn_3)
            .error(R.drawable.hand_drawn_3)
            .build(),
        contentDescription = track.title,
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(cornerRadius))
            .background(Color.White.copy(alpha = 0.18f)),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Applies vibrancy, then blur, then lens to the backdrop inside an 18dp rounded shape, and then
 * draws a surface from background: a Color is filled at the given alpha, an ImageBitmap is drawn
 * without that alpha, and any other value, null included, adds no surface.
 */
private fun Modifier.glassBackdrop(
    backdrop: LayerBackdrop,
    background: Any?,
    alpha: Float,
): Modifier = drawBackdrop(
    backdrop = backdrop,
    shape = { RoundedCornerShape(18.dp) },
    effects = {
        vibrancy()
        blur(4.dp.toPx())
        lens(18.dp.toPx(), 36.dp.toPx())
    },
    onDrawSurface = {
        when (background) {
            is Color -> drawRect(color = background.copy(alpha = alpha))
            is ImageBitmap -> drawImage(background)
        }
    },
)

@Composable
private fun contextMenuContainerColor(background: Any?): Color =
    when (background) {
        is Color -> if (background.luminance() < 0.35f) {
            MaterialTheme.colorScheme.surfaceVariant
        } else {
            background.copy(alpha = 1f)
        }
        else -> MaterialTheme.colorScheme.surfaceVariant
    }

/**
 * Example: an opaque white container has luminance 1, above 0.45, so it gets dark text; a
 * container below 0.45 gets near-white text.
 */
private fun contextMenuContentColor(containerColor: Color): Color =
    if (containerColor.luminance() < 0.45f) {
        Color.White.copy(alpha = 0.88f)
    } else {
        Color.Black.copy(alpha = 0.82f)
    }
