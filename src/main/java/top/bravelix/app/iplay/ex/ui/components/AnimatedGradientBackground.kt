package top.bravelix.app.iplay.ex.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * 动画径向渐变背景容器
 *
 * 使用 Modifier.drawWithCache 缓存渐变 Brush，在 drawWithCache 内直接读取动画值，
 * 避免整棵 Composable 树的重组，同时保证渐变实时跟随动画移动。
 *
 * @param modifier Modifier
 * @param durationMillis 单次动画时长（ms），默认 8000
 * @param radius 渐变半径，默认 1000f
 * @param content 内容
 */
@Composable
fun AnimatedGradientBackground(
    modifier: Modifier = Modifier,
    durationMillis: Int = 8000,
    radius: Float = 1000f,
    content: @Composable () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    val color1 = colorScheme.primaryContainer.copy(alpha = 0.3f)
    val color2 = colorScheme.tertiaryContainer.copy(alpha = 0.2f)

    val infiniteTransition = rememberInfiniteTransition(label = "gradient_animation")
    // Goes from 0 to 1 over durationMillis, then back from 1 to 0, so the center moves along the
    // diagonal and returns instead of jumping.
    val animationProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis),
            repeatMode = RepeatMode.Reverse
        ),
        label = "gradient_fraction"
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .drawWithCache {
                // 在绘制缓存块内读取动画值，避免触发 Composable 重组
                val animatedX = size.width - (animationProgress * size.width)
                val animatedY = animationProgress * size.height
                // The radius is in pixels and does not scale with the box size.
                val currentRadius = radius

                val brush = Brush.radialGradient(
                    colors = listOf(color1, color2),
                    center = Offset(x = animatedX, y = animatedY),
                    radius = currentRadius,
                )

                // Drawing behind puts the gradient under content(), and the rect covers the whole
                // box.
                onDrawBehind {
                    drawRect(brush = brush)
                }
            }
    ) {
        content()
    }
}

/**
 * 静态径向渐变背景容器
 *
 * 适用于不需要动画的场景。
 *
 * @param modifier Modifier
 * @param centerXFraction 渐变中心 X 轴位置比例，0.0~1.0，默认 0.5（中心）
 * @param centerYFraction 渐变中心 Y 轴位置比例，0.0~1.0，默认 0.5（中心）
 * @param radius 渐变半径（像素），默认 800f
 * @param colors 渐变颜色列表，默认使用主题色
 * @param content 内容
 */
@Composable
fun StaticGradientBackground(
    modifier: Modifier = Modifier,
    centerXFraction: Float = 0.5f,
    centerYFraction: Float = 0.5f,
    radius: Float = 800f,
    colors: List<Color>? = null,
    content: @Composable () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme

    // 默认使用主题色渐变
    val gradientColors = colors ?: listOf(
        colorScheme.primaryContainer,
        colorScheme.tertiaryContainer,
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .drawWithCache {
                // The fractions are not clamped, so values outside 0..1 put the center outside the
                // box.
                val centerX = size.width * centerXFraction
                val centerY = size.height * centerYFraction

                // 缓存 Brush 对象，避免重复创建
                val cachedBrush = Brush.radialGradient(
                    colors = gradientColors,
                    center = Offset(x = centerX, y = centerY),
                    radius = radius,
                )

                onDrawBehind {
                    drawRect(brush = cachedBrush)
                }
            }
    ) {
        content()
    }
}

/**
 * 静态线性渐变背景容器
 *
 * 适用于不需要动画的场景。
 *
 * @param modifier Modifier
 * @param colors 渐变颜色列表，默认使用主题色
 * @param startX 渐变起点 X 轴位置（像素），默认 0f
 * @param startY 渐变起点 Y 轴位置（像素），默认 0f
 * @param endX 渐变终点 X 轴位置（像素），默认 Float.POSITIVE_INFINITY（右边界）
 * @param endY 渐变终点 Y 轴位置（像素），默认 Float.POSITIVE_INFINITY（底边界）
 * @param content 内容
 */
@Composable
fun LinearGradientBackground(
    modifier: Modifier = Modifier,
    colors: List<Color>? = null,
    startX: Float = 0f,
    startY: Float = 0f,
    endX: Float = Float.POSITIVE_INFINITY,
    endY: Float = Float.POSITIVE_INFINITY,
    content: @Composable () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme

    // 默认使用主题色渐变
    val gradientColors = colors ?: listOf(
        colorScheme.primaryContainer,
        colorScheme.tertiaryContainer,
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .drawWithCache {
                // 如果 endX 或 endY 为无穷大，使用背景边界
                val actualEndX = if (endX == Float.POSITIVE_INFINITY) size.width else endX
                // Only the exact POSITIVE_INFINITY sentinel is replaced. For a 1080x1920 box, the
                // defaults give the end point (1080, 1920), the bottom-right corner.
                val actualEndY = if (endY == Float.POSITIVE_INFINITY) size.height else endY

                // 缓存 Brush 对象，避免重复创建
                val cachedBrush = Brush.linearGradient(
                    colors = gradientColors,
                    start = Offset(x = startX, y = startY),
                    end = Offset(x = actualEndX, y = actualEndY),
                )

                onDrawBehind {
                    drawRect(brush = cachedBrush)
                }
            }
    ) {
        content()
    }
}
