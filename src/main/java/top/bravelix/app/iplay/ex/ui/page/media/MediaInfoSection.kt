/*
 * Shows the header block of a media detail page from a single MediaModel, chosen between the
 * loaded detail and the cached item. The facts line is assembled from up to four optional parts,
 * each dropped when it is missing or empty. The whole line is left out when no part remains. The
 * play and player-options buttons only forward to the caller's callbacks, and the overview under
 * them is capped at six lines.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.model.getDurationFormatted
import top.bravelix.app.iplay.model.MediaModel

/**
 * Title, a year/length/rating/genre line, the overview, and the play and player-options buttons.
 * The detail, once loaded, fills in what the cached item lacks.
 */
@Composable
fun MediaInfoSection(
    media: MediaModel,
    detailMedia: MediaModel?,
    onPlay: () -> Unit,
    onShowPlayerConfig: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The fallback is per object, not per field: once detailMedia is non-null, every field comes
    // from it, including fields that are null there but set on media.
    val shown = detailMedia ?: media
    // Blank or zero parts are left out of the line rather than shown empty.
    val facts = listOfNotNull(
        shown.productionYear?.takeIf { it.isNotBlank() },
        getDurationFormatted(shown),
        shown.communityRating.takeIf { it > 0f }?.let { "★ %.1f".format(it) },
        shown.genres?.takeIf { it.isNotEmpty() }?.joinToString(" / "),
    )
    Column(
        modifier = modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A missing name shows as an empty title, which still takes up a line of height.
        Text(text = shown.name ?: "", style = MaterialTheme.typography.titleLarge)
        // With year "2019", rating 7.46, genres Drama and Crime, and a null duration, the line
        // reads "2019  ·  ★ 7.5  ·  Drama / Crime". The rating uses the default locale, so a comma
        // may appear as the decimal separator.
        if (facts.isNotEmpty()) {
            Text(
                text = facts.joinToString("  ·  "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(onClick = onPlay) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(stringResource(R.string.play))
            }
            OutlinedButton(onClick = onShowPlayerConfig) {
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        // A null or blank overview adds nothing, so the column ends at the buttons.
        shown.overview?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = OVERVIEW_MAX_LINES,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The overview shows at most this many lines before it is cut with an ellipsis.
 */
private const val OVERVIEW_MAX_LINES = 6
