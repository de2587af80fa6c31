/*
 * Shows a backdrop picture loaded by Coil from a URL, with a dimmed spinner over it while it
 * loads, and reports the decoded bitmap and a derived color back to the caller through two
 * callbacks. Without a URL it draws a placeholder and reports nulls instead. Loading state is
 * keyed on the URL, so a new address starts fresh. Helpers pick gradient colors by media type,
 * derive a softened, translucent color from a Palette swatch, and mask content with a vertical
 * fade. The MediaModel extension feeds its own fields into the main composable with that fade
 * applied.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.palette.graphics.Palette
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.bravelix.app.iplay.model.MediaModel

/**
 * Callers learn the outcome only through the callbacks: onImageLoaded gets the bitmap or null, and
 * onColorExtracted gets a color plus the same bitmap, or two nulls on error, on the empty state or
 * when there is no URL.
 */
@Composable
fun BackdropImageLayer(
    imageUrl: String?,
    title: String?,
    onImageLoaded: (Bitmap?) -> Unit = {},
    onColorExtracted: (Color?, Bitmap?) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
    mediaType: String? = null,
    cornerRadius: Int = 0
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Both flags are remembered with imageUrl as the key, so switching to another URL resets them
    // to loading instead of carrying over the previous result.
    var isLoading by remember(imageUrl) { mutableStateOf(true) }
    var isError by remember(imageUrl) { mutableStateOf(false) }

    if (!imageUrl.isNullOrEmpty()) {
        // The request is rebuilt only when the URL changes. allowHardware(false) keeps the decoded
        // bitmap in software memory so its pixels can be read for color extraction, which hardware
        // bitmaps do not allow.
        val request = remember(imageUrl) {
            ImageRequest.Builder(context)
                .data(imageUrl)
                .crossfade(600)
                .memoryCacheKey(imageUrl)  // 使用URL作为key
                .diskCacheKey(imageUrl)    // 使用URL作为磁盘key
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .allowHardware(false)
                .build()
        }
        AsyncImage(
            model = request,
            contentDescription = title,
            modifier = modifier
                .fillMaxSize()
                .then(if(cornerRadius > 0) Modifier.clip(RoundedCornerShape(cornerRadius.dp)) else Modifier),
            onState = { state ->
                when (state) {
                    is AsyncImagePainter.State.Loading -> {
                        isLoading = true
                        isError = false
                    }

                    is AsyncImagePainter.State.Success -> {
                        isLoading = false
                        isError = false

                        val drawable = state.result.drawable
                        // Only BitmapDrawable results reach the callbacks; a successful load of
                        // any other drawable type updates the flags but reports nothing.
                        if (drawable is BitmapDrawable) {
                            val bitmap = drawable.bitmap
                            // 调用图片加载成功回调
                            onImageLoaded(bitmap)

                            // 异步提取颜色值
                            scope.launch {
                                // The scope comes from rememberCoroutineScope, so this work is
                                // cancelled when the composable leaves composition, and the color
                                // arrives after the onImageLoaded call above.
                                val color = extractMonetColor(bitmap!!)
                                onColorExtracted(color, bitmap)
                            }
                        }
                    }

                    is AsyncImagePainter.State.Error -> {
                        isLoading = false
                        isError = true

                        // 调用图片加载失败回调
                        onImageLoaded(null)
                        onColorExtracted(null, null)
                    }

                    is AsyncImagePainter.State.Empty -> {
                        // Empty clears both flags like a finished load but, as on error, reports
                        // no bitmap and no color.
                        isLoading = false
                        isError = false
                        onImageLoaded(null)
                        onColorExtracted(null, null)
                    }
                }
            },
            contentScale = ContentScale.Crop
        )

        // 加载中显示loading
        if (isLoading) {
            // Shown from the Loading state until Success, Error or Empty sets isLoading to false;
            // it is also visible before any state arrives, because the flag starts as true.
            LoadingOverlay(Modifier.fillMaxSize())
        }
    } else {
        // 无图片地址时显示占位渐变背景
        GradientPlaceholder(
            modifier.fillMaxSize(),
            mediaType,
            cornerRadius,
        )

        // 通知上层没有图片和颜色
        LaunchedEffect(imageUrl) {
            // Keyed on imageUrl, so the nulls are reported once per URL value rather than on every
            // recomposition.
            onImageLoaded(null)
            onColorExtracted(null, null)
        }
    }
}

// 加载状态覆盖层
@Composable
private fun LoadingOverlay(modifier: Modifier = Modifier) {
    // A 30% black fill dims whatever it covers so the spinner stands out.
    Box(
        modifier = modifier.background(Color.Black.copy(alpha = 0.3f)),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 3.dp
        )
    }
}

// 增强版占位渐变 - 基于媒体类型的个性化渐变
@Composable
fun EnhancedGradientPlaceholder(
    modifier: Modifier = Modifier,
    mediaType: String? = null,
    cornerRadius: Int = 0
) {
    val gradientColors = remember(mediaType) {
        generateEnhancedGradientColors(mediaType)
    }

    // Clipping comes before the background so the gradient is cut to the rounded shape. The
    // infinite end offset makes Compose stretch the gradient diagonally to the bottom-right corner
    // of the box.
    Box(
        modifier = modifier
            .then(if (cornerRadius > 0) Modifier.clip(RoundedCornerShape(cornerRadius.dp)) else Modifier)
            .background(
                brush = Brush.linearGradient(
                    colors = gradientColors,
                    start = Offset(0f, 0f),
                    end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                )
            )
    )
}

// 提取增强颜色生成逻辑
private fun generateEnhancedGradientColors(mediaType: String?): List<Color> {
    // Matching is exact and case-sensitive: "MusicAlbum" and "Audio" share the orange set, while
    // null or any other string, such as "movie", falls back to purple and pink.
    return when (mediaType) {
        "Movie" -> listOf(
            Color(0xFF1A237E), // 深靛蓝
            Color(0xFF3F51B5), // 靛蓝
            Color(0xFF9C27B0)  // 紫色
        )

        "Series" -> listOf(
            Color(0xFF0D47A1), // 深蓝
            Color(0xFF2196F3), // 蓝色
            Color(0xFF00BCD4)  // 青色
        )

        "Episode" -> listOf(
            Color(0xFF1B5E20), // 深绿
            Color(0xFF4CAF50), // 绿色
            Color(0xFF8BC34A)  // 浅绿
        )

        "MusicAlbum", "Audio" -> listOf(
            Color(0xFFE65100), // 深橙
            Color(0xFFFF9800), // 橙色
            Color(0xFFFFC107)  // 琥珀色
        )

        else -> listOf(
            Color(0xFF4A148C), // 深紫
            Color(0xFF9C27B0), // 紫色
            Color(0xFFE91E63)  // 粉红
        )
    }
}

// 颜色提取
private suspend fun extractDominantColor(bitmap: Bitmap): Color? = withContext(Dispatchers.Default) {
    // Palette generation runs on the Default dispatcher; if it throws, or none of the listed
    // swatches exists, the result is null.
    try {
        val palette = Palette.from(bitmap).generate()

        // 优先级选择：鲜艳色 > 主色 > 柔和色
        val color = palette.vibrantSwatch?.rgb
            ?: palette.dominantSwatch?.rgb
            ?: palette.mutedSwatch?.rgb
            ?: palette.lightVibrantSwatch?.rgb
            ?: palette.darkVibrantSwatch?.rgb

        // If vibrant, dominant and muted are all missing, the chain falls through to light vibrant
        // and then dark vibrant; the chosen RGB is softened before it is returned.
        color?.let { applyBlurEffect(Color(it)) }
    } catch (e: Exception) {
        null
    }
}

/**
 * Turns a swatch color into a soft tint by scaling saturation by 0.6, pulling brightness toward
 * the middle and fixing alpha at 0.3; for example, saturation 0.5 becomes 0.3.
 */
private fun applyBlurEffect(color: Color): Color {
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(color.toArgb(), hsv)

    // 降低饱和度，增加柔和感
    hsv[1] = (hsv[1] * 0.6f).coerceIn(0f, 1f)

    // 调整明度，太亮或太暗都降低
    val value = hsv[2]
    // Worked values: brightness 0.25 becomes 0.3, 0.9 becomes 0.72, and 0.5 stays 0.5.
    hsv[2] = when {
        value < 0.3f -> (value * 1.2f).coerceAtMost(0.4f) // 太暗的提亮
        value > 0.8f -> (value * 0.8f).coerceAtLeast(0.6f) // 太亮的降低
        else -> value
    }

    // 应用透明度，创造模糊效果
    val colorInt = android.graphics.Color.HSVToColor(hsv)
    // HSVToColor yields an opaque color, so whatever the input alpha was, the result always has
    // alpha 0.3.
    return Color(colorInt).copy(alpha = 0.3f)
}

// MediaModel的扩展函数，使用backdropUrl
@Composable
fun MediaModel.BackdropImageLayer(
    onImageLoaded: (Bitmap?) -> Unit = {},
    onColorExtracted: (Color?, Bitmap?) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
    cornerRadius: Int = 0
) {
    // The fade is added after the caller's modifier, and BackdropImageLayer then appends
    // fillMaxSize and any clip, so the mask covers the whole image area.
    BackdropImageLayer(
        imageUrl = this.backdropUrl,
        title = this.displayTitle,
        onImageLoaded = onImageLoaded,
        onColorExtracted = onColorExtracted,
        modifier = modifier
            .verticalFadingEdge(),
        mediaType = this.type,
        cornerRadius = cornerRadius
    )
}

/**
 * 垂直渐隐边缘
 * @param visibleHeight 完全可见区域占比（0~1，0.7表示前70%完全显示）
 */
fun Modifier.verticalFadingEdge(
    visibleHeight: Float = 0.7f
) = this
    .graphicsLayer { alpha = 0.99f }
    .drawWithContent {
        // Content is drawn first so the mask rect that follows can cut into it. The graphicsLayer
        // alpha of 0.99 forces an offscreen layer, so DstIn affects only this content and not
        // whatever lies behind it.
        drawContent()

        // With the default 0.7, a 200px-tall element stays fully opaque down to 140px and fades to
        // transparent over the last 60px.
        val gradient = Brush.verticalGradient(
            0f to Color.Black,
            visibleHeight to Color.Black,
            1f to Color.Transparent
        )

        // DstIn keeps the existing pixels only where the gradient is opaque, scaling their alpha
        // by the gradient's alpha.
        drawRect(
            brush = gradient,
            blendMode = BlendMode.DstIn
        )
    }
