/*
 * Shows a list of MediaModel episodes either as a one-column list (compact) or as a grid with a
 * fixed number of columns, set by screen width and whether the device is a TV.
 * EpisodeGridWithLoading decides between placeholder cards and the real content. EpisodeGrid and
 * EpisodeGridSkeleton both get their column count from calculateOptimalColumns and use the same
 * spacing (16dp on TV, 12dp elsewhere). This way the skeleton takes the same shape as the grid
 * that replaces it.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.util.DeviceUtil

/**
 * Tapping a card passes that card's own MediaModel to onEpisodeClick. Compact mode draws
 * CompactEpisodeCard in a list, and other modes draw PlatformAdaptiveEpisodeCard in a grid.
 */
@Composable
fun EpisodeGrid(
    episodes: List<MediaModel>,
    onEpisodeClick: (MediaModel) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    isCompactLayout: Boolean = false
) {
    // Screen width comes from the current configuration in dp, so a rotation or window resize
    // recomposes with a new width.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val density = LocalDensity.current
    
    // The column count is only recomputed when the width or the compact flag changes;
    // DeviceUtil.isTV is read inside but is not a key.
    val optimalColumns = remember(screenWidth, isCompactLayout) {
        calculateOptimalColumns(screenWidth, isCompactLayout)
    }
    
    // The compact branch never reads optimalColumns; calculateOptimalColumns would return 1 for it
    // anyway.
    if (isCompactLayout) {
        LazyColumn(
            modifier = modifier,
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Items are keyed by episode.id, so each row's state follows its episode when the list
            // reorders; Compose requires these keys to be unique, so two episodes with the same id
            // would fail.
            items(
                items = episodes,
                key = { episode -> episode.id }
            ) { episode ->
                CompactEpisodeCard(
                    episode = episode,
                    onClick = { onEpisodeClick(episode) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    } else {
        LazyVerticalGrid(
            columns = GridCells.Fixed(optimalColumns),
            modifier = modifier,
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(
                if (DeviceUtil.isTV) 16.dp else 12.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(
                if (DeviceUtil.isTV) 16.dp else 12.dp
            )
        ) {
            // Grid items have no key, so they are identified by position only.
            items(episodes) { episode ->
                PlatformAdaptiveEpisodeCard(
                    episode = episode,
                    onClick = { onEpisodeClick(episode) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

// Fits as many cards as the screen width allows, clamped per device class
private fun calculateOptimalColumns(screenWidth: Dp, isCompactLayout: Boolean): Int {
    // The order of the checks matters: compact wins over TV, and TV wins over the width bands.
    // Each non-trivial band divides the usable width by card width plus spacing, drops the
    // fraction and clamps the result.
    return when {
        isCompactLayout -> 1
        // On a TV 960dp wide: (960 - 32) / (320 + 16) = 928 / 336 ≈ 2.76, which gives 2 columns;
        // the result is capped at 4.
        DeviceUtil.isTV -> {
            val cardWidth = 320.dp
            val spacing = 16.dp
            // 32dp is taken off for 16dp of side padding on each side, which matches the default
            // contentPadding; a different contentPadding passed in is not reflected here.
            val availableWidth = screenWidth - 32.dp
            (availableWidth / (cardWidth + spacing)).toInt().coerceIn(1, 4)
        }
        // Below 600dp a phone always gets one column, whatever the card math would give.
        screenWidth < 600.dp -> 1
        // At 800dp: 768 / 292 ≈ 2.63, which gives 2, within the 1..2 clamp.
        screenWidth < 900.dp -> {
            val cardWidth = 280.dp
            val spacing = 12.dp
            val availableWidth = screenWidth - 32.dp
            (availableWidth / (cardWidth + spacing)).toInt().coerceIn(1, 2)
        }
        else -> {
            // From 900dp up there are at least 2 columns: 900dp gives 868 / 292 ≈ 2.97, so 2. At
            // 1280dp, 1248 / 292 ≈ 4.27 gives 4, which is clamped down to 3.
            val cardWidth = 280.dp
            val spacing = 12.dp
            val availableWidth = screenWidth - 32.dp
            (availableWidth / (cardWidth + spacing)).toInt().coerceIn(2, 3)
        }
    }
}

/**
 * skeletonCount sets how many placeholder cards are shown while the first page loads.
 */
@Composable
fun EpisodeGridWithLoading(
    episodes: List<MediaModel>,
    isLoading: Boolean,
    onEpisodeClick: (MediaModel) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    isCompactLayout: Boolean = false,
    skeletonCount: Int = 6
) {
    // Placeholders show only when loading and nothing is there yet; if episodes already exist
    // during a reload, the real grid stays visible.
    if (isLoading && episodes.isEmpty()) {
        EpisodeGridSkeleton(
            count = skeletonCount,
            isCompactLayout = isCompactLayout,
            modifier = modifier,
            contentPadding = contentPadding
        )
    } else {
        EpisodeGrid(
            episodes = episodes,
            onEpisodeClick = onEpisodeClick,
            modifier = modifier,
            contentPadding = contentPadding,
            isCompactLayout = isCompactLayout
        )
    }
}

/**
 * Builds the same container as EpisodeGrid (list or fixed grid, same padding and spacing) but
 * fills it with count placeholder cards instead of episodes.
 */
@Composable
private fun EpisodeGridSkeleton(
    count: Int,
    isCompactLayout: Boolean,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp)
) {
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val density = LocalDensity.current
    val optimalColumns = remember(isCompactLayout, screenWidth) {
        calculateOptimalColumns(screenWidth, isCompactLayout)
    }
    
    if (isCompactLayout) {
        LazyColumn(
            modifier = modifier,
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Placeholders are indexed 0 until count with no key; a count of 0 gives an empty
            // list.
            items(count) {
                EpisodeCardSkeleton(
                    isCompactLayout = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    } else {
        LazyVerticalGrid(
            columns = GridCells.Fixed(optimalColumns),
            modifier = modifier,
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(
                if (DeviceUtil.isTV) 16.dp else 12.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(
                if (DeviceUtil.isTV) 16.dp else 12.dp
            )
        ) {
            items(count) {
                EpisodeCardSkeleton(
                    isCompactLayout = false,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Draws a grey placeholder card: in compact mode a 120dp-tall row with a thumbnail block and three
 * text bars, otherwise a tall card with an image block above three text bars.
 */
@Composable
private fun EpisodeCardSkeleton(
    isCompactLayout: Boolean,
    modifier: Modifier = Modifier
) {
    // The caller's fillMaxWidth comes before the fixed size, so in a grid cell the width is pinned
    // to the cell and the later width call is held to it; the heights still apply.
    Card(
        modifier = modifier.then(
            if (isCompactLayout) {
                Modifier
                    .fillMaxWidth()
                    .height(120.dp)
            } else {
                Modifier
                    .width(if (DeviceUtil.isTV) 320.dp else 280.dp)
                    .height(if (DeviceUtil.isTV) 280.dp else 240.dp)
            }
        ),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        )
    ) {
        // The compact shape mirrors a row card: a fixed 120dp-wide thumbnail on the left, and text
        // lines taking the remaining width through weight(1f).
        if (isCompactLayout) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Box(
                    modifier = Modifier
                        .width(120.dp)
                        .fillMaxHeight()
                ) {
                    Card(
                        modifier = Modifier.fillMaxSize(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                        )
                    ) {}
                }

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Three 16dp bars stand in for text lines; the last one (index 2) is cut to
                    // 70% so it reads as a shorter final line.
                    repeat(3) { index ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth(if (index == 2) 0.7f else 1.0f)
                                .height(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                            )
                        ) {}
                    }
                }
            }
        } else {
            Column {
                // The image block is 180dp tall on TV and 158dp elsewhere; the card is 280dp or
                // 240dp, and the rest goes to the text bars and padding.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(if (DeviceUtil.isTV) 180.dp else 158.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    )
                ) {}

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(if (DeviceUtil.isTV) 16.dp else 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Here full lines take 90% of the width and the last one (index 2) takes 60%.
                    // The inner placeholders use alpha 0.5 against the card's 0.3, so they stand
                    // out from the card background.
                    repeat(3) { index ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth(if (index == 2) 0.6f else 0.9f)
                                .height(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                            )
                        ) {}
                    }
                }
            }
        }
    }
}
