/*
 * Renders favorite groups as vertical sections, each with a header row and a grid of media items
 * below it. StarCollectionList stacks one StarCollectionSection per group. Each section asks
 * GridLayoutConfig for a column count and item layout type, based on the screen width and the
 * group's type, then builds the grid row by row. In the header, the "view more" button tracks
 * focus and scales up only when the screen is wider than 1000dp.
 */
package top.bravelix.app.iplay.ex.ui.page.star

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.model.MediaModel

/**
 * 一个收藏分组的展示区域
 * 包含标题、查看更多按钮和媒体网格
 */
@Composable
fun StarCollectionSection(
    starModel: MediaStarModel,
    onItemClick: (MediaModel) -> Unit,
    onViewMoreClick: (MediaStarModel) -> Unit,
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp

    // The result depends on both the current width and the group type, so the same group can show
    // a different column count on another screen.
    val gridConfig = GridLayoutConfig.calculate(screenWidthDp, starModel.type)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 分组标题栏，包含群组名和查看更多按钮
        SectionHeader(
            title = starModel.name,
            onViewMoreClick = { onViewMoreClick(starModel) }
        )

        // 间隔
        Spacer(modifier = Modifier.height(12.dp))

        // 媒体列表 - 网格布局
        val spanCount = gridConfig.spanCount
        // Ceiling division gives the row count, for example 7 medias with spanCount 3 gives (7 +
        // 2) / 3 = 3 rows. An empty list gives 0 rows, so only the header and spacer appear.
        // spanCount must be positive for this division.
        val gridRows = (starModel.medias.size + spanCount - 1) / spanCount

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Every item is composed up front inside a plain Column, with no lazy loading.
            for (rowIndex in 0 until gridRows) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (colIndex in 0 until spanCount) {
                        // Cells are filled row-major, so with spanCount 3, row 2 column 0 maps to
                        // index 6.
                        val mediaIndex = rowIndex * spanCount + colIndex
                        if (mediaIndex < starModel.medias.size) {
                            val media = starModel.medias[mediaIndex]
                            // Each cell takes weight 1f, so the cells share the row width equally
                            // after the 12dp gaps.
                            Box(
                                modifier = Modifier
                                    .weight(1f),
                                contentAlignment = Alignment.TopStart
                            ) {
                                MediaGridItem(
                                    model = media,
                                    type = gridConfig.layoutType,
                                    onClick = { onItemClick(media) }
                                )
                            }
                        } else {
                            // Empty trailing cells still take weight 1f, so items in a short last
                            // row keep the same width as in full rows. For example, 7 items in 3
                            // columns leave item 6 plus two spacers.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

/**
 * 分组标题组件
 */
@Composable
private fun SectionHeader(
    title: String,
    onViewMoreClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The title has weight 1f, so it takes all space not used by the button. A long name is cut to
    // one line with an ellipsis, and the button stays at the end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 标题
        Text(
            modifier = Modifier.weight(1f),
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.headlineSmall
        )
        TVViewMoreButton(onViewMoreClick)
    }
}

/**
 * 查看更多按钮，支持TV焦点
 */
@Composable
private fun TVViewMoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered per button instance. It only changes in TV mode, because the focus listener is
    // attached only there.
    val isHasFocus = remember { mutableStateOf(false) }
    // Width alone decides TV mode. For example, 960dp is not TV, so there is no scaling and the
    // text stays in the primary color.
    val isTvMode = LocalConfiguration.current.screenWidthDp > 1000

    // For TV mode, follow the button's own focus, which D-pad navigation moves and select clicks
    val tvModifier = if (isTvMode) {
        // hasFocus is true when the button or anything inside it holds focus, and it drives both
        // the scale and the text color.
        Modifier
            .onFocusChanged { isHasFocus.value = it.hasFocus }
            .tvFocusScale(isHasFocus.value, 1.2f)
    } else {
        Modifier
    }

    TextButton(
        onClick = onClick,
        modifier = modifier.then(tvModifier)
    ) {
        // The color changes only when the button is focused and in TV mode.
        Text(
            text = "查看更多",
            color = if (isHasFocus.value && isTvMode) MaterialTheme.colorScheme.primaryContainer else
                MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * TV焦点缩放效果
 */
@Composable
private fun Modifier.tvFocusScale(
    isFocused: Boolean,
    focusScale: Float = 1.2f
): Modifier {
    // Animates over 200ms toward focusScale when focused and back to 1 when not, so losing focus
    // shrinks the button smoothly.
    val animatedScale by animateFloatAsState(
        targetValue = if (isFocused) focusScale else 1f,
        animationSpec = tween(200),
        label = "tvFocusScale",
    )
    // Scaling is applied when drawing, so the button grows visually without changing its layout
    // size or moving the title.
    return this.scale(animatedScale)
}

/**
 * 收藏分组列表
 */
@Composable
fun StarCollectionList(
    starCollections: List<MediaStarModel>,
    onItemClick: (MediaModel) -> Unit,
    onViewMoreClick: (MediaStarModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // Sections are separated by 24dp and shown in list order, and each one receives the same two
    // callbacks.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        for (starModel in starCollections) {
            StarCollectionSection(
                starModel = starModel,
                onItemClick = onItemClick,
                onViewMoreClick = onViewMoreClick
            )
        }
    }
}
