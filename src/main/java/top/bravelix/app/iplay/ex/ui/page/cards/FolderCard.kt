/*
 * Draws a folder row with two tap targets: the row takes click and long click, the thumbnail tile
 * only click, so callers can route them apart, such as into selection. Selection tints the
 * background and swaps the tile icon. The name's line limit follows a preference from the
 * Koin-injected AppearancePreferences.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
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
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState

/**
 * One folder as a row: its icon, name and video count. hasMark flags new videos; newCount, when
 * given, says how many.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FolderCard(
    folder: VideoFolder,
    isSelected: Boolean,
    hasMark: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onThumbClick: () -> Unit,
    newCount: Int = 0,
) {
    // Collected as state, so toggling the preference recomposes each visible row.
    val unlimitedNameLines by koinInject<AppearancePreferences>().unlimitedNameLines.collectAsState()
    // Order matters: clip comes before the background and the click handler so the highlight and
    // ripple stay inside the rounded corners, and padding comes after so the padded area is
    // tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This clickable sits inside the row's, so taps on the tile go to onThumbClick rather than
        // onClick.
        Box(
            Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.tertiaryContainer)
                .clickable(onClick = onThumbClick),
        ) {
            // No description; the name text beside it already identifies the row.
            Icon(
                if (isSelected) Icons.Filled.CheckCircle else Icons.Filled.Folder,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onTertiaryContainer,
                modifier = Modifier.align(Alignment.Center),
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the texts the leftover width, keeping the badge at the end.
        Column(Modifier.weight(1f)) {
            // Int.MAX_VALUE lifts the line cap; otherwise the name stops at one line with an
            // ellipsis.
            Text(folder.name, style = MaterialTheme.typography.bodyLarge, maxLines = if (unlimitedNameLines) Int.MAX_VALUE else 1, overflow = TextOverflow.Ellipsis)
            Text("${folder.videoCount} videos", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (hasMark) {
            // With newCount 3 the badge reads "3 new"; with the default 0 or any negative count it
            // reads "New". RoundedCornerShape(50) is a 50 percent corner, which makes a pill.
            Text(
                if (newCount > 0) "$newCount new" else "New",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.clip(RoundedCornerShape(50)).background(MaterialTheme.colorScheme.primary).padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }
    }
}
