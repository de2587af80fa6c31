/*
 * Draws a video row with the same layout rules as the folder row: row click and long click, a
 * thumbnail tile with its own click, and a selected state that tints the background and swaps the
 * tile icon. The tile stacks the icon, duration and optional progress bar in one box, and the
 * details line keeps only the size and resolution values that carry data.
 */
package top.bravelix.app.iplay.ex.ui.page.cards

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState

/**
 * One video as a row: a thumbnail tile (with the watched part as a bar) and its name, length,
 * size and resolution. watchedPercentage is 0..100, null when never played.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VideoCard(
    video: Video,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    onLongClick: () -> Unit = {},
    showDelete: Boolean = false,
    watchedPercentage: Float? = null,
    onThumbnailClick: () -> Unit = onClick,
) {
    // Read as state; a change of the preference recomposes every visible card.
    val unlimitedNameLines by koinInject<AppearancePreferences>().unlimitedNameLines.collectAsState()
    // The caller's modifier comes first; clip precedes the background and the click handler so the
    // highlight and ripple keep the rounded corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 112 by 64dp tile. onThumbnailClick defaults to onClick, so unless the caller
        // overrides it a tap here acts like a tap on the row.
        Box(
            Modifier
                .size(width = 112.dp, height = 64.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.secondaryContainer)
                .clickable(onClick = onThumbnailClick),
        ) {
            Icon(
                if (isSelected) Icons.Filled.CheckCircle else Icons.Filled.PlayArrow,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSecondaryContainer,
                modifier = Modifier.align(Alignment.Center),
            )
            // Pinned bottom-right on a 60 percent black backing so the white text reads over the
            // tile colour.
            Text(
                video.formattedDuration,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White,
                modifier = Modifier.align(Alignment.BottomEnd).background(Color.Black.copy(alpha = 0.6f)).padding(horizontal = 4.dp),
            )
            // null hides the bar; 0 still draws an empty one.
            if (watchedPercentage != null) {
                // Percent scaled to 0..1 and clamped: 45 gives 0.45, 130 gives 1.
                LinearProgressIndicator(
                    progress = { (watchedPercentage / 100f).coerceIn(0f, 1f) },
                    modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().height(3.dp),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Two lines by default, unlimited when the preference is on.
            Text(video.displayName, style = MaterialTheme.typography.bodyLarge, maxLines = if (unlimitedNameLines) Int.MAX_VALUE else 2, overflow = TextOverflow.Ellipsis)
            // Empty or "--" values are dropped before joining with " · ": size "1.2 GB" with
            // resolution "--" gives "1.2 GB", and if both drop the line is empty.
            Text(
                listOf(video.formattedSize, video.formattedResolution).filter { it.isNotEmpty() && it != "--" }.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // showDelete only decides whether the red delete icon is drawn.
        if (showDelete) {
            Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
        }
    }
}
