/*
 * Shows a row of small rating badges for a media item, one badge per known rating source, each
 * with an icon and its value. RatingIndicators turns a ratings map and an optional community score
 * into a fixed-order list of RatingData and remembers it across recompositions. It hands each
 * entry to the private RatingIndicator, which picks an icon by case and draws the value as white
 * text with a shadow. The MediaModel extension only forwards the model's own fields to the
 * top-level function, and when neither source yields an entry nothing is drawn.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.model.MediaModel

@Composable
fun RatingIndicators(
    ratings: Map<String, Float>? = null,
    communityRating: Double? = null,
    modifier: Modifier = Modifier,
    showCommunity: Boolean = true
) {
    // The list is rebuilt only when ratings, communityRating or showCommunity change. The order of
    // the adds below sets the left-to-right display order, whatever order the map has.
    val ratingList = remember(ratings, communityRating, showCommunity) {
        buildList {
            // Only these five keys are read, so any other key in the map is ignored, and a null
            // map adds nothing.
            ratings?.let { map ->
                map["imdb"]?.let { add(RatingData.IMDB(it)) }
                map["tmdb"]?.let { add(RatingData.TMDB(it)) }
                map["trakt"]?.let { add(RatingData.Trakt(it)) }
                map["rotten_tomatoes"]?.let { add(RatingData.RottenTomatoes(it)) }
                map["metascore"]?.let { add(RatingData.Metascore(it)) }
            }
            // Fallback to community rating if no platform ratings
            if (isEmpty() && showCommunity && communityRating != null && communityRating > 0) {
                add(RatingData.Community(communityRating.toFloat()))
            }
        }
    }

    // An empty list emits no Row at all, so nothing is laid out for items without any usable
    // rating.
    if (ratingList.isNotEmpty()) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each badge gets a fresh Modifier, so the caller's modifier applies to the whole row
            // and not to each badge.
            ratingList.forEach { rating ->
                RatingIndicator(rating, Modifier)
            }
        }
    }
}

/**
 * Draws one badge as a 14 dp icon followed by the value text, inside a transparent surface with
 * rounded corners.
 */
@Composable
private fun RatingIndicator(
    rating: RatingData,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = Color.Transparent
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 3.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Each RatingData case is matched to its own drawable and to the content description
            // that accessibility services read out.
            when (rating) {
                is RatingData.IMDB -> {
                    Image(
                        imageVector = R.drawable.imdb.getVector(),
                        contentDescription = "IMDB",
                        modifier = Modifier.size(14.dp)
                    )
                }
                is RatingData.TMDB -> {
                    Image(
                        imageVector = R.drawable.tmdb.getVector(),
                        contentDescription = "TMDB",
                        modifier = Modifier.size(14.dp)
                    )
                }
                is RatingData.Trakt -> {
                    Image(
                        imageVector = R.drawable.tracktv.getVector(),
                        contentDescription = "Trakt",
                        modifier = Modifier.size(14.dp)
                    )
                }
                is RatingData.RottenTomatoes -> {
                    Image(
                        imageVector = R.drawable.rt.getVector(),
                        contentDescription = "Rotten Tomatoes",
                        modifier = Modifier.size(14.dp)
                    )
                }
                is RatingData.Metascore -> {
                    Image(
                        imageVector = R.drawable.metascore.getVector(),
                        contentDescription = "Metascore",
                        modifier = Modifier.size(14.dp)
                    )
                }
                is RatingData.Community -> {
                    // The community case reuses the TMDB drawable, and only its content
                    // description differs.
                    Image(
                        imageVector = R.drawable.tmdb.getVector(),
                        contentDescription = "Community Rating",
                        modifier = Modifier.size(14.dp)
                    )
                }
            }
            
            // displayValue comes from the RatingData entry. The dark, slightly offset shadow gives
            // the white text an edge so it stays legible over light backgrounds.
            Text(
                text = rating.displayValue,
                modifier = Modifier.padding(horizontal = 3.dp),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    shadow = Shadow(
                        color = Color.Black.copy(alpha = 0.8f),
                        offset = Offset(0f, 1f),
                        blurRadius = 2f
                    )
                )
            )
        }
    }
}

// Extension function for MediaModel
@Composable
fun MediaModel.RatingIndicators(
    modifier: Modifier = Modifier,
    showCommunity: Boolean = true
) {
    // The model's communityRating is converted to Double here, so it still goes through the same >
    // 0 and showCommunity checks as a value passed in directly.
    RatingIndicators(
        ratings = ratings,
        communityRating = communityRating.toDouble(),
        modifier = modifier,
        showCommunity = showCommunity
    )
}
