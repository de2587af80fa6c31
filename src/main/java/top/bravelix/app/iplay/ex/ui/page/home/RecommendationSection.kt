package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.model.MediaModel

/**
 * RecommendationSection displays 2 static recommendation slots in a 2-column grid layout.
 *
 * @param recommendationMedias List of MediaModel objects (only indices 1 and 2 are used)
 * @param onItemClick Callback invoked when a card is clicked
 * @param modifier Modifier for the composable
 */
@Composable
fun RecommendationSection(
    recommendationMedias: List<MediaModel>,
    onItemClick: (MediaModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // Guard: need at least 3 items (0, 1, 2)
    if (recommendationMedias.size < 3) {
        // Cards read indices 1 and 2, so any list shorter than 3 renders nothing at all rather
        // than a partial row. Index 0 is never shown by this section.
        return
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Row: 2 cards with equal weight (50/50) and 8.dp spacing
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Card 1 (index 1)
            RecommendationCard(
                model = recommendationMedias[1],
                onClick = { onItemClick(recommendationMedias[1]) },
                index = 1,
                modifier = Modifier.weight(1f)
            )

            // Card 2 (index 2)
            RecommendationCard(
                model = recommendationMedias[2],
                onClick = { onItemClick(recommendationMedias[2]) },
                index = 2,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * The index is the card's position in the source list (1 or 2) and is used only by the
 * accessibility modifier.
 */
@Composable
private fun RecommendationCard(
    model: MediaModel,
    onClick: () -> Unit,
    index: Int,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier
            .clickable(onClick = { onClick() })
            .height(120.dp) // Fixed height for uniform alignment across 2 cards
            .recommendationAccessibility(model, index, onClick),
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 2.dp
        )
    ) {
        // Box children draw in declaration order: image first, then the scrim over it, then the
        // text on top. Reordering them would hide the text behind the image.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Background image with fallback to primary
            MediaImage(
                model.image?.backdrop ?: model.image?.primary,
                model.title,
                Modifier.fillMaxSize(),
                ContentScale.Crop,
                8,
                model.type
            )

            // Dark scrim gradient overlay (only when an image is present)
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .then(
                        if (model.image?.backdrop != null || model.image?.primary != null) {
                            // The gradient runs from transparent at the top to 60% black at the
                            // bottom, darkening only the area behind the white text anchored at
                            // BottomStart. Like the image fallback above, it tests for null only,
                            // so it follows the same inputs.
                            Modifier.background(
                                brush = Brush.verticalGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.Black.copy(alpha = 0.6f)
                                    )
                                )
                            )
                        } else {
                            // An empty Modifier makes the then() call a no-op, so a card without
                            // images gets no overlay.
                            Modifier
                        }
                    )
            )

            // Text overlay (always visible)
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(12.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title - mandatory, fallback to placeholder if null
                Text(
                    text = model.name ?: "Unknown Title",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )

                // MediaType - optional, only show if present
                if (!model.type.isNullOrEmpty()) {
                    // The spacer sits inside the check so that no 2.dp gap is left when there is
                    // no type line.
                    Spacer(modifier = Modifier.height(2.dp))
                    // The isNullOrEmpty check above already rules out null here.
                    Text(
                        text = model.type!!,
                        color = Color.White.copy(alpha = 0.8f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Extension function to check if a MediaModel has an image (backdrop or primary)
 * Returns true if either backdropUrl or posterUrl (primary) is present and non-empty
 */
private fun top.bravelix.app.iplay.model.MediaModel.hasImage(): Boolean {
    // Empty strings count as absent here, not only null.
    return !this.backdropUrl.isNullOrEmpty() || !this.image?.primary.isNullOrEmpty()
}
