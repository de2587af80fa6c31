/*
 * Draws a media item as a tappable grid card, either a wide backdrop with the title over a dark
 * gradient or a tall poster with the title underneath. MediaGridItem sizes the card,
 * MediaCardContent picks an image url from the model, and MediaImage either loads that url with
 * Coil or falls back to GradientPlaceholder, whose colours come from the media type. TVMediaCard
 * keeps a focused flag that tvFocusable updates and that tvFocusScale, tvFocusBackground and the
 * content all read. Each TV modifier changes nothing unless the screen is wider than 1000 dp.
 */
package top.bravelix.app.iplay.ex.ui.page.star

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.ex.ui.page.album.layoutCardHeight
import top.bravelix.app.iplay.ex.ui.page.album.layoutCardWidth
import top.bravelix.app.iplay.model.MediaModel

@Composable
fun MediaGridItem(
    model: MediaModel,
    type: MediaLayoutType,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The base size passed to layoutCardWidth and layoutCardHeight depends on the layout: 174×98
    // dp for Backdrop, and 111×166 dp for every other layout type.
    val width = model.layoutCardWidth(if (type == MediaLayoutType.Backdrop) 174.dp else 111.dp)
    val height = model.layoutCardHeight(if (type == MediaLayoutType.Backdrop) 98.dp else 166.dp)

    // The column is held to the card width so the poster title below is cut at the card's edge
    // rather than widening the item.
    Column(modifier = modifier.width(width)) {
        // This path always passes focused = false, so the backdrop gradient here always ends at
        // 0.7 alpha.
        Card(
            modifier = Modifier
                .width(width)
                .height(height)
                .clickable { onClick() },
            shape = MaterialTheme.shapes.small,
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            // Card图片
            MediaCardContent(
                model = model,
                type = type,
                focused = false
            )
        }

        // Poster 模式
        if (type != MediaLayoutType.Backdrop) {
            // Only non-Backdrop layouts reach this, because Backdrop draws its title inside the
            // card instead.
            Spacer(Modifier.height(4.dp))
            // With softWrap false, text breaks only at explicit newlines, so maxLines 2 matters
            // only for titles that contain one; a long title is ellipsized on a single line. A
            // null title shows "Unknown Title".
            Text(
                text = model.title ?: "Unknown Title",
                modifier = Modifier.width(width),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                softWrap = false,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

@Composable
private fun MediaCardContent(
    model: MediaModel,
    type: MediaLayoutType,
    focused: Boolean
) {
    // Children stack in call order: the image first, then in Backdrop mode the gradient and title
    // drawn over it.
    Box(modifier = Modifier.fillMaxSize()) {
        // 图片区域
        val imageUrl = when (type) {
            // Backdrop layout shows the backdrop image only when model.type equals "Movie"
            // exactly; every other type uses the primary image. A null image yields a null url,
            // which leads to the placeholder.
            MediaLayoutType.Backdrop -> if (model.type == "Movie") model.image?.backdrop else model.image?.primary
            else -> {
                // Poster and any other non-Backdrop layout always use the primary image.
                model.image?.primary
            }
        }

        // model.type is forwarded so that, when there is no url, the placeholder colours match the
        // media type.
        MediaImage(
            url = imageUrl,
            contentDescription = model.title,
            modifier = Modifier.fillMaxSize(),
            scale = ContentScale.Crop,
            mediaType = model.type
        )

        // 渐变遮罩和文字（仅Backdrop模式）
        if (type == MediaLayoutType.Backdrop) {
            // 底部渐变遮罩
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = if (focused) 0.8f else 0.7f)
                            ),
                            startY = 0f,
                            endY = Float.POSITIVE_INFINITY
                        )
                    )
            )

            // 标题文字
            Text(
                text = model.title ?: "Unknown Title",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp),
                style = MaterialTheme.typography.bodySmall,
                color = Color.White,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                softWrap = false
            )
        }
    }
}

// 图片组件，无地址时显示渐变占位符
@Composable
private fun MediaImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Crop,
    radius: Int = 8,
    mediaType: String? = null
) {
    // An empty string is treated like null, so no request is built for "" and the placeholder is
    // shown instead.
    if (!url.isNullOrEmpty()) {
        val context = LocalContext.current

        // The clip uses the same radius as the placeholder, so loaded and missing images have
        // matching corners.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(url)
                .crossfade(true)
                .build(),
            contentDescription = contentDescription,
            modifier = modifier.clip(RoundedCornerShape(radius.dp)),
            contentScale = scale
        )
    } else {
        // 显示渐变占位符
        GradientPlaceholder(
            modifier = modifier,
            mediaType = mediaType,
            radius = radius
        )
    }
}

// 渐变占位符组件
@Composable
private fun GradientPlaceholder(
    modifier: Modifier = Modifier,
    mediaType: String? = null,
    radius: Int = 8
) {
    // The colours are recomputed on each composition from mediaType alone, so items of the same
    // type share the same gradient.
    val gradientColors = generateGradientColors(mediaType)

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(radius.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = gradientColors
                )
            )
    )
}

// 生成渐变颜色
@Composable
private fun generateGradientColors(mediaType: String?): List<Color> {
    // The match is exact and case-sensitive: "movie" or a null type falls through to the
    // purple-to-pink default.
    return when (mediaType) {
        "Movie" -> listOf(
            Color(0xFFEF5350), // 红色
            Color(0xFFFF9800)  // 橙色
        )

        "Series" -> listOf(
            Color(0xFF42A5F5), // 蓝色
            Color(0xFFAB47BC)  // 紫色
        )

        "Episode" -> listOf(
            Color(0xFF66BB6A), // 绿色
            Color(0xFF26A69A)  // 青色
        )

        else -> listOf(
            Color(0xFFAB47BC), // 紫色
            Color(0xFFEC407A)  // 粉红
        )
    }
}

// TV优化版本的媒体卡片
@Composable
private fun TVMediaCard(
    content: @Composable (Boolean) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The flag is remembered per card, and writing it from the focus callback recomposes the card
    // so the scale, background and content all update together.
    var focused by remember { mutableStateOf(false) }

    // Modifier order matters here: clip comes first so the click ripple and the focus background
    // keep the rounded corners. The background sits after scale, so it grows with the card.
    val tvModifier = modifier
        .clip(RoundedCornerShape(8.dp))
        .clickable { onClick() }
        .tvFocusable { focusState ->
            focused = focusState
        }
        .tvFocusScale(focused, 1.2f)
        .tvFocusBackground(focused, 8)

    Box(modifier = tvModifier) {
        // The content receives the current focus state so it can change how it draws, for example
        // the gradient alpha in MediaCardContent.
        content(focused)
    }
}

// TV可聚焦修饰符
@Composable
private fun Modifier.tvFocusable(
    onFocusChange: ((Boolean) -> Unit)? = null
): Modifier {
    val configuration = LocalConfiguration.current
    // TV is inferred only from width: a 960 dp screen returns the modifier unchanged, while 1280
    // dp makes the card focusable. Because the value is read from LocalConfiguration, it is
    // re-evaluated when the configuration changes.
    val isTV = configuration.screenWidthDp > 1000

    return if (isTV) {
        // hasFocus is also true when a child holds focus, so focus inside the card still counts as
        // the card being focused.
        this
            .focusable()
            .onFocusChanged { focusState ->
                onFocusChange?.invoke(focusState.hasFocus)
            }
    } else this
}

// TV焦点缩放
@Composable
private fun Modifier.tvFocusScale(
    focused: Boolean,
    focusedScale: Float = 1.2f
): Modifier {
    val configuration = LocalConfiguration.current
    val isTV = configuration.screenWidthDp > 1000

    return if (isTV) {
        // The scale eases over 200 ms between 1f and focusedScale, which is 1.2f both by default
        // and as passed from TVMediaCard.
        val scale by animateFloatAsState(
            targetValue = if (focused) focusedScale else 1f,
            animationSpec = tween(200),
            label = "tvFocusScale"
        )
        this
            .scale(scale)
    } else this
}

// TV焦点背景
@Composable
private fun Modifier.tvFocusBackground(
    focused: Boolean,
    radius: Int = 8
): Modifier {
    val configuration = LocalConfiguration.current
    val isTV = configuration.screenWidthDp > 1000

    return if (isTV) {
        // A focused card gets the theme's primary colour at 20% alpha in the same rounded shape;
        // an unfocused card gets a transparent background.
        val focusColor = MaterialTheme.colorScheme.primary
        this.background(
            color = if (focused) focusColor.copy(alpha = 0.2f) else Color.Transparent,
            shape = RoundedCornerShape(radius.dp)
        )
    } else this
}
