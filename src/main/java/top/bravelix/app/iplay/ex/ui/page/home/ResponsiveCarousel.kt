/*
 * Classifies the screen by its width in dp into a device type and orientation, then uses that to
 * choose carousel sizing, layout variants and text sizes. rememberDeviceConfig is the shared
 * source: ResponsiveCarouselContainer, AdaptiveCarouselLayout and rememberResponsiveTextSizes take
 * its result as a default argument, and PhoneCarouselContainer calls it directly. The TV and
 * tablet containers hardcode their padding, corner radius and 16:9 ratio. The Modifier extensions
 * change the chain only for their own device type.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 获取设备配置
 */
@Composable
fun rememberDeviceConfig(): DeviceConfig {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current.density

    // The remember keys are width, height and orientation, so the config is rebuilt only when one
    // of them changes.
    return remember(configuration.screenWidthDp, configuration.screenHeightDp, configuration.orientation) {
        val width = configuration.screenWidthDp
        val height = configuration.screenHeightDp

        // Only the width is compared, from the largest threshold down, and the first match wins:
        // 900 dp gives TV, 700 gives Tablet and 599 gives Phone.
        val deviceType = when {
            width >= 1200 -> DeviceType.Desktop  // 大屏设备
            width >= 840 -> DeviceType.TV       // TV 设备
            width >= 600 -> DeviceType.Tablet   // 平板设备
            else -> DeviceType.Phone            // 手机设备
        }

        // A square screen, where width equals height, counts as Portrait.
        val orientation = if (width > height) ScreenOrientation.Landscape else ScreenOrientation.Portrait

        DeviceConfig(
            type = deviceType,
            orientation = orientation,
            screenWidthDp = width,
            screenHeightDp = height,
            density = density
        )
    }
}

/**
 * 响应式轮播容器，按设备尺寸应用宽高比、内边距和圆角
 */
@Composable
fun ResponsiveCarouselContainer(
    modifier: Modifier = Modifier,
    config: DeviceConfig = rememberDeviceConfig(),
    content: @Composable BoxScope.(CarouselDimensions) -> Unit
) {
    // The dimensions are recomputed only when config is not equal to the previous value.
    val dimensions = remember(config) {
        CarouselDimensions.forDevice(config)
    }

    // Padding comes before aspectRatio, so the ratio applies to the inner width. For example, 400
    // dp wide with 16 dp on each side at 16:9 gives 368 x 207 dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensions.horizontalPadding)
            .then(
                if (dimensions.aspectRatio != null) {
                    // A non-null aspect ratio takes precedence over height. Height is used only
                    // when the ratio is null and the height is specified. Otherwise no vertical
                    // size is set here.
                    Modifier.aspectRatio(dimensions.aspectRatio)
                } else if (dimensions.height != Dp.Unspecified) {
                    Modifier.height(dimensions.height)
                } else {
                    Modifier
                }
            )
            .then(
                if (dimensions.cornerRadius > 0.dp) {
                    // The clip is added only for a positive radius. It follows the padding, so it
                    // rounds the inner area.
                    Modifier.clip(RoundedCornerShape(dimensions.cornerRadius))
                } else {
                    Modifier
                }
            )
    ) {
        // Content receives the same dimensions that sized the box, so children can match its
        // padding and radius.
        content(dimensions)
    }
}

/**
 * 安全区域轮播容器
 * 考虑刘海屏、状态栏等
 */
@Composable
fun SafeAreaCarousel(
    modifier: Modifier = Modifier,
    safeArea: Boolean = true,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .then(
                if (safeArea) {
                    // These insets are fixed values, not measured from the system bars.
                    Modifier.padding(
                        top = 24.dp,    // 刘海/状态栏高度
                        bottom = 16.dp   // 底部导航栏高度
                    )
                } else {
                    Modifier
                }
            )
    ) {
        content()
    }
}

/**
 * 自适应布局 - 不同设备使用不同布局
 */
@Composable
fun AdaptiveCarouselLayout(
    modifier: Modifier = Modifier,
    config: DeviceConfig = rememberDeviceConfig(),
    compactContent: @Composable () -> Unit,
    mediumContent: @Composable () -> Unit,
    expandedContent: @Composable () -> Unit
) {
    Box(modifier = modifier) {
        // The flags are checked in order, so the first true one wins. If none is true, the Box
        // stays empty.
        when {
            config.isCompact -> compactContent()
            config.isMedium -> mediumContent()
            config.isExpanded -> expandedContent()
        }
    }
}

/**
 * TV 优化轮播容器
 * 大屏设备，防止过扫描
 */
@Composable
fun TVCarouselContainer(
    modifier: Modifier = Modifier,
    focusEnabled: Boolean = true,
    content: @Composable BoxScope.(Boolean) -> Unit
) {
    var focused by remember { mutableStateOf(false) }

    // The ratio applies after the 48 dp padding: a 1280 dp width gives 1184 x 666 dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .padding(horizontal = 48.dp)
            .clip(RoundedCornerShape(12.dp))
    ) {
        content(focused)
    }
}

/**
 * 手机优化轮播容器
 */
@Composable
fun PhoneCarouselContainer(
    modifier: Modifier = Modifier,
    fixedHeight: Boolean = true, // 手机上使用固定高度
    content: @Composable BoxScope.() -> Unit
) {
    // The config is read here rather than taken as a parameter, so callers cannot override it.
    val config = rememberDeviceConfig()

    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (fixedHeight) {
                    // 横屏时使用更小的高度
                    if (config.isLandscape) {
                        // Landscape gets 300 dp and portrait 540 dp. With fixedHeight false, the
                        // height follows the width at 16:9 instead.
                        Modifier.height(300.dp)
                    } else {
                        Modifier.height(540.dp)
                    }
                } else {
                    Modifier.aspectRatio(16f / 9f)
                }
            )
    ) {
        content()
    }
}

/**
 * 平板优化轮播容器
 */
@Composable
fun TabletCarouselContainer(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // The 16:9 ratio is taken from the width left after the 16 dp side padding.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
    ) {
        content()
    }
}

/**
 * 响应式字体大小
 */
@Composable
fun rememberResponsiveTextSizes(
    config: DeviceConfig = rememberDeviceConfig()
): TextSizes {
    // This when is an expression with no else, so the compiler requires these four branches to
    // cover every DeviceType.
    return remember(config) {
        when (config.type) {
            // Only the phone's first size depends on orientation: 28 in landscape, 36 in portrait.
            DeviceType.Phone -> TextSizes(
                if (config.isLandscape) 28 else 36,
                12,
                11
            )
            DeviceType.Tablet -> TextSizes(
                40,
                14,
                13
            )
            DeviceType.TV -> TextSizes(
                48,
                16,
                15
            )
            DeviceType.Desktop -> TextSizes(
                44,
                15,
                14
            )
        }
    }
}

/**
 * 手机优化修饰符
 */
fun Modifier.phoneOptimized(deviceConfig: DeviceConfig): Modifier {
    // For phones this appends fillMaxWidth to the receiver chain. Any other type returns the
    // receiver unchanged.
    return if (deviceConfig.type == DeviceType.Phone) {
        fillMaxWidth()
    } else {
        this
    }
}

/**
 * 平板优化修饰符
 */
fun Modifier.tabletOptimized(deviceConfig: DeviceConfig): Modifier {
    return if (deviceConfig.type == DeviceType.Tablet) {
        // This uses the same padding-then-clip values as TabletCarouselContainer.
        padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
    } else {
        this
    }
}

/**
 * TV 优化修饰符
 */
fun Modifier.tvOptimized(deviceConfig: DeviceConfig): Modifier {
    return if (deviceConfig.type == DeviceType.TV) {
        // This uses the same 48 dp padding and 12 dp corners as TVCarouselContainer.
        padding(horizontal = 48.dp)
            .clip(RoundedCornerShape(12.dp))
    } else {
        this
    }
}
