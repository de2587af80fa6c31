/*
 * Composables that draw page indicators for a carousel or pager. PageIndicators builds a row of
 * animated, clickable dots, and the Enhanced, Themed, Compact and Progress variants only pick
 * sizes and colors for it or add a text counter or progress bar around it.
 * SlidingCapsulePageIndicator and WormPageIndicator draw a row of dots and overlay one active
 * shape, placed at currentPage plus a fractional offset, so the shape can sit between dots while a
 * swipe is in progress. The pager-linked and CarouselState wrappers read their page values from
 * state on each composition and pass them down. No callback changes the selection itself:
 * onPageSelected only reports the tapped index, and the caller must pass a new currentPage.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * 页面指示器组件
 * 用于显示轮播的当前页和总页数指示器
 */
@Composable
fun PageIndicators(
    currentPage: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    activeColor: Color = MaterialTheme.colorScheme.primary,
    inactiveColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.4f),
    indicatorSize: Dp = 6.dp,
    spacing: Dp = 6.dp,
    animationDuration: Int = 300
) {
    // Nothing is drawn when pageCount is 0 or 1 (or negative), so a single-page carousel shows no
    // indicator; the other dot-drawing variants repeat this guard.
    if (pageCount <= 1) return
    
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One dot is drawn for each index from 0 to pageCount-1. If currentPage is outside that
        // range, no dot is shown as selected.
        for (index in 0 until pageCount) {
            // The accessibility text is 1-based: index 2 with pageCount 5 reads "Page 3 of 5".
            PageIndicator(
                selected = currentPage == index,
                onClick = { onPageSelected(index) },
                activeColor = activeColor,
                inactiveColor = inactiveColor,
                indicatorSize = indicatorSize,
                animationDuration = animationDuration,
                description = "Page ${index + 1} of $pageCount"
            )
        }
    }
}

/**
 * 单个页面指示器点
 */
@Composable
private fun PageIndicator(
    selected: Boolean,
    onClick: () -> Unit,
    activeColor: Color,
    inactiveColor: Color,
    indicatorSize: Dp,
    animationDuration: Int,
    description: String,
    modifier: Modifier = Modifier
) {
    // 动画颜色变化
    val color by animateColorAsState(
        targetValue = if (selected) activeColor else inactiveColor,
        animationSpec = tween(animationDuration),
        label = "indicator_color"
    )
    
    // 动画大小变化
    val size by animateDpAsState(
        targetValue = if (selected) indicatorSize * 1.2f else indicatorSize,
        animationSpec = tween(animationDuration),
        label = "indicator_size"
    )
    
    // The outer box is twice indicatorSize, so the tap area is larger than the dot. With the 6.dp
    // default, a 12.dp circle is clickable around a dot that animates between 6 and 7.2 dp, and
    // the ripple is unbounded with radius indicatorSize.
    Box(
        modifier = modifier
            .size(indicatorSize * 2) // 为点击区域提供足够的空间
            .clip(CircleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = false, radius = indicatorSize),
                role = Role.Button,
                onClick = onClick
            )
            .semantics {
                // Button role and the per-page description are set here as well as in clickable,
                // so screen readers announce which page the dot selects.
                contentDescription = description
                role = Role.Button
            },
        contentAlignment = Alignment.Center
    ) {
        // The inner dot is centered in the fixed outer box, so its animated growth expands evenly
        // on all sides and does not shift the row.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(color)
        )
    }
}

/**
 * 增强版页面指示器，支持不同的样式和变体
 */
@Composable
fun EnhancedPageIndicators(
    currentPage: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    style: IndicatorStyle = IndicatorStyle.Default
) {
    // Each style passes a preset to PageIndicators, and any other argument keeps its default,
    // including the 300 ms animation. Because this when is exhaustive, adding an IndicatorStyle
    // entry requires a new branch here.
    when (style) {
        IndicatorStyle.Default -> {
            PageIndicators(
                currentPage = currentPage,
                pageCount = pageCount,
                onPageSelected = onPageSelected,
                modifier = modifier
            )
        }
        
        // Large keeps the theme's primary colors and only enlarges dots and gaps to 8.dp.
        IndicatorStyle.Large -> {
            PageIndicators(
                currentPage = currentPage,
                pageCount = pageCount,
                onPageSelected = onPageSelected,
                modifier = modifier,
                indicatorSize = 8.dp,
                spacing = 8.dp
            )
        }
        
        // Minimal keeps the theme primary as the active color but uses translucent white for
        // inactive dots. The result is meant for light-on-dark backgrounds.
        IndicatorStyle.Minimal -> {
            PageIndicators(
                currentPage = currentPage,
                pageCount = pageCount,
                onPageSelected = onPageSelected,
                modifier = modifier,
                inactiveColor = Color.White.copy(alpha = 0.3f),
                indicatorSize = 4.dp,
                spacing = 4.dp
            )
        }
        
        // Prominent uses white for both states and 10.dp dots, so the selected dot grows to 12.dp.
        IndicatorStyle.Prominent -> {
            PageIndicators(
                currentPage = currentPage,
                pageCount = pageCount,
                onPageSelected = onPageSelected,
                modifier = modifier,
                activeColor = Color.White,
                inactiveColor = Color.White.copy(alpha = 0.5f),
                indicatorSize = 10.dp,
                spacing = 10.dp
            )
        }
    }
}

/**
 * 指示器样式枚举
 */
enum class IndicatorStyle {
    /**
     * Entries are only matched in EnhancedPageIndicators, and their order has no effect in the
     * code shown.
     */
    Default,   // 默认样式
    Large,     // 大指示器
    Minimal,   // 极简样式
    Prominent  // 突出显示
}

/**
 * 主题化页面指示器，根据当前主题自动适配颜色
 */
@Composable
fun ThemedPageIndicators(
    currentPage: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    color: Color? = null
) {
    // With a color, the active dot uses that color at alpha 0.9 and inactive dots use alpha 0.3.
    // Without one, it uses solid white and white at 0.4. copy replaces the alpha instead of
    // multiplying it, so a translucent input color still gets these exact alphas.
    val activeColor = color?.copy(alpha = 0.9f) ?: Color.White
    val inactiveColor = color?.copy(alpha = 0.3f) ?: Color.White.copy(alpha = 0.4f)
    
    PageIndicators(
        currentPage = currentPage,
        pageCount = pageCount,
        onPageSelected = onPageSelected,
        modifier = modifier,
        activeColor = activeColor,
        inactiveColor = inactiveColor
    )
}

/**
 * 紧凑型页面指示器，适用于空间有限的场景
 */
@Composable
fun CompactPageIndicators(
    currentPage: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Like the other variants, nothing is drawn for one page or fewer.
    if (pageCount <= 1) return
    
    // Above three pages, a text counter replaces the dots. For example, index 4 of 7 shows "5/7".
    // This branch has nothing clickable, so onPageSelected is never called from it.
    if (pageCount > 3) {
        // 页数较多时以文字显示当前页和总页数
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The background is applied before the padding, so the translucent circle-shaped pill
            // covers the padded area around the text.
            Box(
                modifier = Modifier
                    .background(
                        color = Color.White.copy(alpha = 0.2f),
                        shape = CircleShape
                    )
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "${currentPage + 1}/$pageCount",
                    color = Color.White,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    } else {
        // One to three pages fall back to tappable 4.dp dots with theme colors.
        PageIndicators(
            currentPage = currentPage,
            pageCount = pageCount,
            onPageSelected = onPageSelected,
            modifier = modifier,
            indicatorSize = 4.dp,
            spacing = 4.dp
        )
    }
}

/**
 * 进度条样式指示器
 */
@Composable
fun ProgressPageIndicators(
    currentPage: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    if (pageCount <= 1) return
    
    // The fraction is 1-based so the last page fills the bar completely. For example, currentPage
    // 1 of 4 gives 2/4 = 0.5, which fills 30.dp of the 60.dp track, and the first page already
    // shows 1/pageCount.
    val progress = (currentPage + 1).toFloat() / pageCount
    
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 进度条
        Box(
            modifier = Modifier
                .width(60.dp)
                .height(2.dp)
                .background(Color.White.copy(alpha = 0.3f))
        ) {
            // fillMaxWidth takes a fraction of the 60.dp track. Height comes from the 2.dp parent,
            // and no animation is applied, so the bar jumps between pages.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(progress)
                    .background(Color.White)
            )
        }
        
        // 小点指示器
        PageIndicators(
            currentPage = currentPage,
            pageCount = pageCount,
            onPageSelected = onPageSelected,
            indicatorSize = 4.dp,
            spacing = 4.dp
        )
    }
}

/**
 * 滑动胶囊样式页码指示器
 *
 * 特点：
 * - 当前页为胶囊形状(较宽)，其他页为小圆点
 * - 支持平滑的滑动动画效果
 * - 可点击切换页面
 */
@Composable
fun SlidingCapsulePageIndicator(
    currentPage: Int,
    pageCount: Int,
    offset: Float = 0f,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    indicatorSize: Dp = 6.dp,
    activeWidth: Dp = 20.dp,
    spacing: Dp = 6.dp,
    activeColor: Color = Color.White,
    inactiveColor: Color = Color.White.copy(alpha = 0.4f),
    animationDuration: Int = 300
) {
    // Nothing is drawn for one page or fewer.
    if (pageCount <= 1) return
    
    // The density converts the per-page step to pixels and back, which is used for the capsule's x
    // offset below.
    val density = LocalDensity.current
    
    // 计算精确的页面位置（支持滑动过程中的小数）
    val exactPage = currentPage + offset
    
    // The box wraps its content and aligns children to CenterStart, so the capsule's offset is
    // measured from the row's left edge. The capsule's x is (indicatorSize + spacing) *
    // (currentPage + offset). With the 6.dp defaults, the step is 12.dp, and currentPage 2 with
    // offset 0.25 places the capsule 27.dp from the start.
    Box(
        modifier = modifier
            .height(indicatorSize)
            .wrapContentWidth(),
        contentAlignment = Alignment.CenterStart
    ) {
        // 背景：小圆点行
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each dot owns its own alpha and width animations. The label includes the index so
            // that animation tooling can tell the dots apart.
            for (index in 0 until pageCount) {
                // Selection follows currentPage only; offset does not change which dot widens.
                val isSelected = index == currentPage
                
                // 动画透明度
                val alpha by animateFloatAsState(
                    targetValue = if (isSelected) 1f else 0.4f,
                    animationSpec = tween(animationDuration),
                    label = "dot_opacity_$index"
                )
                
                // 动画宽度
                val width by animateDpAsState(
                    targetValue = if (isSelected) activeWidth else indicatorSize,
                    animationSpec = tween(animationDuration),
                    label = "dot_width_$index"
                )
                
                // The animated alpha is not applied as transparency. It only drives a color blend:
                // (alpha - 0.4) / 0.6 maps 0.4..1 onto 0..1, so alpha 0.7 gives the midpoint
                // between inactiveColor and activeColor. The clickable has no indication, so taps
                // give no visual feedback.
                Box(
                    modifier = Modifier
                        .size(width = width, height = indicatorSize)
                        .clip(RoundedCornerShape(indicatorSize / 2))
                        .background(lerp(inactiveColor, activeColor, (alpha - 0.4f) / 0.6f))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onPageSelected(index) }
                        )
                )
            }
        }
        
        // 滑动胶囊（在背景上方）
        Box(
            modifier = Modifier
                .offset(
                    x = with(density) { ((indicatorSize + spacing).toPx() * exactPage).toDp() }
                )
                .size(width = activeWidth, height = indicatorSize)
                .clip(RoundedCornerShape(indicatorSize / 2))
                .background(activeColor)
        )
    }
}

/**
 * 支持增强样式的滑动页码指示器
 */
@Composable
fun EnhancedSlidingPageIndicator(
    currentPage: Int,
    pageCount: Int,
    offset: Float = 0f,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    style: SlidingIndicatorStyle = SlidingIndicatorStyle.Default
) {
    // Every preset sets indicatorSize, activeWidth and spacing together, and keeps the white
    // colors and 300 ms duration. Adding a SlidingIndicatorStyle entry requires a branch here and
    // in EnhancedPagerSlidingIndicator.
    when (style) {
        SlidingIndicatorStyle.Default -> {
            SlidingCapsulePageIndicator(
                currentPage = currentPage,
                pageCount = pageCount,
                offset = offset,
                onPageSelected = onPageSelected,
                modifier = modifier
            )
        }

        SlidingIndicatorStyle.Large -> {
            SlidingCapsulePageIndicator(
                currentPage = currentPage,
                pageCount = pageCount,
                offset = offset,
                onPageSelected = onPageSelected,
                modifier = modifier,
                indicatorSize = 8.dp,
                activeWidth = 24.dp,
                spacing = 8.dp
            )
        }

        SlidingIndicatorStyle.Compact -> {
            SlidingCapsulePageIndicator(
                currentPage = currentPage,
                pageCount = pageCount,
                offset = offset,
                onPageSelected = onPageSelected,
                modifier = modifier,
                indicatorSize = 4.dp,
                activeWidth = 16.dp,
                spacing = 4.dp
            )
        }
    }
}

/**
 * Worm 指示器样式
 *
 * 特点：
 * - 当选中的 indicator 滑动到新位置时，两个 indicator 之间的路径拉伸成 worm 状，
 *   到达新位置后恢复成圆形
 */
@Composable
fun WormPageIndicator(
    currentPage: Int,
    pageCount: Int,
    offset: Float = 0f,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    indicatorSize: Dp = 6.dp,
    spacing: Dp = 6.dp,
    activeColor: Color = Color.White,
    inactiveColor: Color = Color.White.copy(alpha = 0.4f),
    animationDuration: Int = 300
) {
    // Nothing is drawn for one page or fewer.
    if (pageCount <= 1) return

    // The density is used to turn the animated position into an x offset.
    val density = LocalDensity.current

    // Worm 长度 = (spacing + indicatorSize) * |offset| + indicatorSize
    // 使用 abs 确保反向滚动时宽度计算正确
    val totalSize = spacing + indicatorSize
    // Width is computed from raw dp numbers and turned back into dp with .dp. For example, offset
    // 0.5 with 6.dp dots and spacing gives 0.5 * 12 + 6 = 12.dp. At offset 0 the worm shrinks back
    // to a 6.dp circle.
    val animatedWidth by animateFloatAsState(
        targetValue = abs(offset) * totalSize.value + indicatorSize.value,
        animationSpec = tween(animationDuration),
        label = "worm_width"
    )

    // 使用动画实现位置的平滑过渡
    val workingOffset by animateFloatAsState(
        targetValue = currentPage + offset,
        animationSpec = tween(animationDuration),
        label = "worm_offset"
    )

    // Position animates toward currentPage + offset over animationDuration, so the worm trails
    // fast offset changes instead of tracking them exactly. Its left edge sits at totalSize *
    // workingOffset, so stretching always extends to the right, including for negative offsets.
    Box(
        modifier = modifier
            .height(indicatorSize)
            .wrapContentWidth(),
        contentAlignment = Alignment.CenterStart
    ) {
        // 背景：圆点行
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Background dots are fixed-size and always inactiveColor; only the overlaid worm
            // shows the selection. Each dot stays clickable without ripple.
            for (index in 0 until pageCount) {
                Box(
                    modifier = Modifier
                        .size(indicatorSize)
                        .clip(CircleShape)
                        .background(inactiveColor)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onPageSelected(index) }
                        )
                )
            }
        }

        // Worm（在背景上方）
        Box(
            modifier = Modifier
                .offset(
                    x = with(density) { (totalSize.toPx() * workingOffset).toDp() }
                )
                .size(width = animatedWidth.dp, height = indicatorSize)
                .clip(RoundedCornerShape(indicatorSize / 2))
                .background(activeColor)
        )
    }
}

/**
 * 与 Pager 状态联动的滑动胶囊页码指示器
 */
@Composable
fun PagerSlidingIndicator(
    pagerState: PagerState,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    indicatorSize: Dp = 6.dp,
    activeWidth: Dp = 20.dp,
    spacing: Dp = 6.dp,
    activeColor: Color = Color.White,
    inactiveColor: Color = Color.White.copy(alpha = 0.4f)
) {
    // Reading pageCount, currentPage and currentPageOffsetFraction during composition makes this
    // recompose as the pager scrolls. The fraction passes straight through as the capsule's
    // offset.
    val pageCount = pagerState.pageCount
    if (pageCount <= 1) return

    val currentPage = pagerState.currentPage
    val offset = pagerState.currentPageOffsetFraction

    // A zero duration makes the dots' width and alpha changes snap. The capsule's movement then
    // comes only from the pager's own scroll offsets.
    SlidingCapsulePageIndicator(
        currentPage = currentPage,
        pageCount = pageCount,
        offset = offset,
        onPageSelected = onPageSelected,
        modifier = modifier,
        indicatorSize = indicatorSize,
        activeWidth = activeWidth,
        spacing = spacing,
        activeColor = activeColor,
        inactiveColor = inactiveColor,
        animationDuration = 0  // 由 pagerState 控制动画
    )
}

/**
 * 增强版与 Pager 联动的滑动页码指示器
 */
@Composable
fun EnhancedPagerSlidingIndicator(
    pagerState: PagerState,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    style: SlidingIndicatorStyle = SlidingIndicatorStyle.Default,
    activeColor: Color = Color.White,
    inactiveColor: Color = Color.White.copy(alpha = 0.4f)
) {
    // Each preset matches the sizes used by EnhancedSlidingPageIndicator, and the caller's colors
    // are passed through to every branch.
    when (style) {
        SlidingIndicatorStyle.Default -> {
            PagerSlidingIndicator(
                pagerState = pagerState,
                onPageSelected = onPageSelected,
                modifier = modifier,
                activeColor = activeColor,
                inactiveColor = inactiveColor
            )
        }

        SlidingIndicatorStyle.Large -> {
            PagerSlidingIndicator(
                pagerState = pagerState,
                onPageSelected = onPageSelected,
                modifier = modifier,
                indicatorSize = 8.dp,
                activeWidth = 24.dp,
                spacing = 8.dp,
                activeColor = activeColor,
                inactiveColor = inactiveColor
            )
        }

        SlidingIndicatorStyle.Compact -> {
            PagerSlidingIndicator(
                pagerState = pagerState,
                onPageSelected = onPageSelected,
                modifier = modifier,
                indicatorSize = 4.dp,
                activeWidth = 16.dp,
                spacing = 4.dp,
                activeColor = activeColor,
                inactiveColor = inactiveColor
            )
        }
    }
}

/**
 * 滑动指示器样式枚举
 */
enum class SlidingIndicatorStyle {
    /**
     * Entries are matched exhaustively in both EnhancedSlidingPageIndicator and
     * EnhancedPagerSlidingIndicator.
     */
    Default,   // 默认样式 (胶囊形状当前页)
    Large,     // 大尺寸样式
    Compact    // 紧凑样式
}

/**
 * CarouselState 指示器扩展 - 传统样式
 */
@Composable
fun CarouselState.PageIndicators(
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    style: IndicatorStyle = IndicatorStyle.Default
) {
    // currentIndex and items.size come from the receiver. An items list with one entry or none
    // therefore draws nothing.
    EnhancedPageIndicators(
        currentPage = currentIndex,
        pageCount = items.size,
        onPageSelected = onPageSelected,
        modifier = modifier,
        style = style
    )
}

/**
 * CarouselState 指示器扩展 - 滑动样式
 * 用于直接在 CarouselState 中使用滑动指示器
 */
@Composable
fun CarouselState.SlidingPageIndicators(
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    style: SlidingIndicatorStyle = SlidingIndicatorStyle.Default
) {
    // Offset is fixed at 0, so the capsule always sits exactly over currentIndex and jumps when
    // the index changes, with no in-between position.
    EnhancedSlidingPageIndicator(
        currentPage = currentIndex,
        pageCount = items.size,
        offset = 0f,
        onPageSelected = onPageSelected,
        modifier = modifier,
        style = style
    )
}
