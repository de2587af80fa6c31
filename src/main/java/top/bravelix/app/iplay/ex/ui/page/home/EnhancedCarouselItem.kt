/*
 * Renders a home-page carousel card for a MediaModel by stacking a backdrop image, a content
 * overlay and rating indicators inside a clickable Box that can fade and clip to rounded corners.
 * EnhancedCarouselItem holds the shared layout. The TV, compact and full composables only fix its
 * flags or wrap it in a Card, while the demo item rebuilds the same layering with mock ratings.
 * The MediaModel extension picks one of these by CarouselItemVariant. The backdrop layer reports a
 * colour and a bitmap, and the caller's onColorExtracted fires only when both are non-null.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.model.MediaModel

/**
 * 增强轮播项组件，展示高质量背景图和丰富的评分信息
 *
 * @param media 媒体数据模型
 * @param onClick 点击回调处理函数
 * @param onColorExtracted 当从封面图提取到颜色时调用的回调
 */
@Composable
fun EnhancedCarouselItem(
    media: MediaModel,
    onClick: () -> Unit,
    onColorExtracted: (androidx.compose.ui.graphics.Color, android.graphics.Bitmap) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
    isVisible: Boolean = true,
    cornerRadius: Int = 0,
    showRating: Boolean = true,
    showOverlay: Boolean = false,
) {
    // Holds the last bitmap reported by the backdrop layer's onImageLoaded. It is keyed on
    // media.id, so switching to another media item starts again from null instead of keeping the
    // previous image.
    var bitmap = remember(media.id) { mutableStateOf<android.graphics.Bitmap?>(null) }

    // Fades between fully visible and transparent over 600 ms whenever isVisible flips, so items
    // entering or leaving the carousel blend rather than pop.
    val alpha by animateFloatAsState(
        targetValue = if (isVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 600),
        label = "carousel_item_fade"
    )

    // Modifier order matters here. Alpha applies to everything inside, and clip is added only for
    // a positive cornerRadius, so 0 or a negative value leaves square corners. Clickable comes
    // after clip so its press indication stays inside the rounded shape.
    Box(
        modifier = modifier
            .fillMaxSize()
            .alpha(alpha)
            .then(
                if (cornerRadius > 0) Modifier.clip(RoundedCornerShape(cornerRadius.dp)) else Modifier
            ).clickable(onClick = onClick)
    ) {
        // 背景图
        media.BackdropImageLayer(
            onImageLoaded = { bitmap.value = it },
            onColorExtracted = { color, bmp -> if (color != null && bmp != null) onColorExtracted(color, bmp) },
            modifier = Modifier.fillMaxSize(),
            cornerRadius = cornerRadius,
        )

        // Children of this Box draw in order, so the rating indicators sit above the content
        // overlay, which sits above the backdrop drawn earlier.
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // showOverlay is passed as showOverview, so the flag decides whether the overlay
            // includes overview text, not whether the overlay is drawn at all.
            ContentOverlay(
                media = media,
                showOverview = showOverlay,
                modifier = Modifier
                    .fillMaxSize(),
            )

            // Compact items turn this off, while full and TV items keep it on.
            if (showRating) {
                // Anchored bottom-centre with no extra bottom padding, unlike the demo item, which
                // lifts its ratings 60 dp.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 0.dp)
                ) {
                    // 显示评分指示器
                    media.RatingIndicators()
                }
            }
        }
    }
}

/**
 * Wraps the shared item in a 16 dp rounded Card whose shadow grows while the item is focused. The
 * inner item gets cornerRadius 16 so its clip matches the Card shape, and it always shows ratings
 * without overview text.
 */
@Composable
fun TVEnhancedCarouselItem(
    media: MediaModel,
    onClick: () -> Unit,
    onColorExtracted: (androidx.compose.ui.graphics.Color, android.graphics.Bitmap) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
    isVisible: Boolean = true,
    isFocused: Boolean = false,
) {
    // Elevation animates from 4 to 12 over 200 ms when focus is gained and back when it is lost.
    // The float is converted to dp for the Card.
    val elevation by animateFloatAsState(
        targetValue = if (isFocused) 12f else 4f,
        animationSpec = tween(durationMillis = 200),
        label = "tv_elevation"
    )

    Card(
        modifier = modifier
            .fillMaxSize(),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(
            defaultElevation = elevation.dp,
        )
    ) {
        EnhancedCarouselItem(
            media = media,
            onClick = onClick,
            onColorExtracted = onColorExtracted,
            isVisible = isVisible,
            modifier = Modifier
                .fillMaxSize(),
            cornerRadius = 16,
            showRating = true,
            showOverlay = false,
        )
    }
}

/**
 * 紧凑型增强轮播项
 *
 * @param media 媒体数据模型
 * @param onClick 点击回调处理函数
 */
@Composable
fun CompactCarouselItem(
    media: MediaModel,
    onClick: () -> Unit,
    onColorExtracted: (androidx.compose.ui.graphics.Color, android.graphics.Bitmap) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
    isVisible: Boolean = true,
) {
    // Compact layout has overview text on and ratings off. It accepts no cornerRadius, so the item
    // always uses the default 0 and stays square.
    EnhancedCarouselItem(
        media = media,
        onClick = onClick,
        onColorExtracted = onColorExtracted,
        modifier = modifier,
        isVisible = isVisible,
        showRating = false,
        showOverlay = true,
    )
}

/**
 * 全屏增强轮播项
 *
 * @param media 媒体数据模型
 * @param onClick 点击回调处理函数
 */
@Composable
fun FullCarouselItem(
    media: MediaModel,
    onClick: () -> Unit,
    onColorExtracted: (androidx.compose.ui.graphics.Color, android.graphics.Bitmap) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
    isVisible: Boolean = true,
    cornerRadius: Int = 0,
) {
    // Full layout has ratings on and overview text off, with the caller's corner radius passed
    // through unchanged.
    EnhancedCarouselItem(
        media = media,
        onClick = onClick,
        onColorExtracted = onColorExtracted,
        modifier = modifier,
        isVisible = isVisible,
        cornerRadius = cornerRadius,
        showRating = true,
        showOverlay = false
    )
}

/**
 * 演示用轮播项，评分使用模拟数据
 */
@Composable
fun DemoCarouselItem(
    media: MediaModel,
    onClick: () -> Unit,
    onColorExtracted: (androidx.compose.ui.graphics.Color, android.graphics.Bitmap) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
    isVisible: Boolean = true,
    cornerRadius: Int = 0,
) {
    // Keyed on media, this yields the same media object. Only the ratings below come from
    // MockRatings instead of the model.
    val mockModel = remember(media) { media }

    // Unlike EnhancedCarouselItem, visibility here switches alpha between 1 and 0 at once with no
    // fade. No bitmap is captured from the backdrop layer.
    Box(
        modifier = modifier
            .fillMaxSize()
            .alpha(if (isVisible) 1f else 0f)
            .then(
                if (cornerRadius > 0) Modifier.clip(RoundedCornerShape(cornerRadius.dp)) else Modifier
            )
            .clickable(onClick = onClick)
    ) {
        // 背景图
        mockModel.BackdropImageLayer(
            onColorExtracted = { color, bmp -> if (color != null && bmp != null) onColorExtracted(color, bmp) },
            modifier = Modifier.fillMaxSize(),
            cornerRadius = cornerRadius,
        )

        Box(modifier = Modifier.fillMaxSize()) {
            ContentOverlay(media = mockModel, showOverview = false, modifier = Modifier.fillMaxSize())
            // 评分指示器（在信息区域上方）
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 60.dp)
            ) {
                // Ratings are built from the media type and a generated community rating rather
                // than read from the model's own data.
                RatingIndicators(
                    ratings = MockRatings.generateSampleRatings(mockModel.type),
                    communityRating = MockRatings.generateCommunityRating()
                )
            }
        }
    }
}

/**
 * 按样式选择对应的轮播项
 */
@Composable
fun MediaModel.EnhancedCarouselItem(
    onClick: () -> Unit,
    onColorExtracted: (androidx.compose.ui.graphics.Color, android.graphics.Bitmap) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
    isVisible: Boolean = true,
    cornerRadius: Int = 0,
    variant: CarouselItemVariant = CarouselItemVariant.Full,
) {
    // Defaults to Full when no variant is given. Compact does not forward cornerRadius, while Full
    // and Demo pass it through.
    when (variant) {
        CarouselItemVariant.Full -> FullCarouselItem(
            media = this,
            onClick = onClick,
            onColorExtracted = onColorExtracted,
            modifier = modifier,
            isVisible = isVisible,
            cornerRadius = cornerRadius
        )

        CarouselItemVariant.Compact -> CompactCarouselItem(
            media = this,
            onClick = onClick,
            onColorExtracted = onColorExtracted,
            modifier = modifier,
            isVisible = isVisible
        )

        CarouselItemVariant.Demo -> DemoCarouselItem(
            media = this,
            onClick = onClick,
            onColorExtracted = onColorExtracted,
            modifier = modifier,
            isVisible = isVisible,
            cornerRadius = cornerRadius
        )
    }
}
