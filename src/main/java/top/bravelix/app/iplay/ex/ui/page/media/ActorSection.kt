/*
 * Renders a horizontally scrolling row of cast members, each shown as a circular photo or a
 * lettered placeholder with the name and optional role beneath. ActorSection draws the localized
 * title and a lazy row, creating one ActorItem per entry and wrapping the caller's click handler
 * so it receives that entry. An empty list draws nothing, not even the title.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.model.ActorModel

@Composable
fun ActorSection(
    actors: List<ActorModel>,
    onActorClick: (ActorModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before the Column means the caller's modifier is never applied either, so no
    // padding or space is reserved for an empty cast.
    if (actors.isEmpty()) return
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = getLocalized(R.string.actor_title),
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are composed lazily as they scroll into view; with no key argument each slot
            // is identified by its position in the list.
            items(actors) { actor ->
                ActorItem(actor, onClick = { onActorClick(actor) })
            }
        }
    }
}

@Composable
private fun ActorItem(
    actor: ActorModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A URL counts only if primary is non-null and non-empty; for example primary = "" yields
    // null, sending the item to the placeholder branch instead of loading an empty model.
    val imageUrl = actor.image?.primary?.takeIf { it.isNotEmpty() }
    // Clip comes before clickable so the click ripple is confined to the 3dp rounded corners of
    // the 100dp-wide card.
    Column(
        modifier = modifier
            .width(100.dp)
            .clip(RoundedCornerShape(3.dp))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (imageUrl != null) {
            // Crop fills the 80dp circle by trimming the photo's longer side; the translucent gray
            // background shows while the image loads or if it fails.
            AsyncImage(
                model = imageUrl,
                contentDescription = actor.name,
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(Color.Gray.copy(alpha = 0.15f)),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Same size, clip and tint as the photo branch so both kinds of card line up.
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(Color.Gray.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                // Without a photo, show up to two leading characters of the name
                val initials = actor.name
                    ?.trim()
                    ?.take(2)
                    ?.uppercase()
                    ?.takeIf { it.isNotEmpty() }
                    ?: "?"
                // Example: "  ana lee" trims to "ana lee", takes "an" and shows "AN"; a null or
                // blank name falls through to "?".
                Text(
                    text = initials,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // A null name becomes an empty string, so the line still takes its height; long names are
        // cut to one line with an ellipsis.
        Text(
            text = actor.name ?: "",
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall,
        )
        // Cards with a null or empty role skip this line and end up one line shorter than cards
        // that have one.
        if (!actor.role.isNullOrEmpty()) {
            Text(
                text = actor.role,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
