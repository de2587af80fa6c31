/*
 * Builds the home carousel from a media list. It trims the list, picks sizes and an item style for
 * the device, and drives a HorizontalPager whose current page is shared by an
 * AutoScrollController, the page dots and the background tint. Control runs both ways: the
 * controller's callback launches a coroutine that scrolls the pager, and each page change the
 * pager reports is written back into the controller. Extracted colours live in a state map keyed
 * by page index, and the current page's entry is read whenever the page changes.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.ex.ui.theme.GlobalThemeManager
import top.bravelix.app.iplay.model.MediaModel

/**
 * The home page's featured carousel: one page per media, auto-scrolling every 5 s while nobody
 * touches it, with page dots below. The page on screen lends its backdrop colour to the app
 * background (GlobalThemeManager).
 *
 * @param showAll every media gets a page; otherwise only the first five
 * @param canScroll swiping and auto-scroll; off shows a still first page
 */
@Composable
fun EnhancedCarouselSection(
    medias: List<MediaModel>,
    onMediaClick: (MediaModel) -> Unit,
    modifier: Modifier = Modifier,
    showAll: Boolean = false,
    canScroll: Boolean = true,
    variant: CarouselVariant = CarouselVariant.Auto,
    enableThemeExtraction: Boolean = true,
) {
    // With showAll false, a list of eight media gives five pages, and a list of three stays at
    // three.
    val items = if (showAll) medias else medias.take(5)
    // An empty list draws nothing, so the pager is never built with zero pages.
    if (items.isEmpty()) return

    val deviceConfig = rememberDeviceConfig()
    val dimensions = CarouselDimensions.forDevice(deviceConfig)
    // The count is passed as a lambda, so the pager reads items.size from the current composition.
    val pagerState = rememberPagerState { items.size }
    val scope = rememberCoroutineScope()
    // Colours already extracted per page, so returning to a page restores its tint at once.
    val extractedColors = remember(items) { mutableStateMapOf<Int, Color?>() }
    // Keyed on the item count, so a new count builds a new controller and also reruns the start
    // effect below, which is keyed on autoScroll. Scroll requests launch in the composition's
    // scope, so they are cancelled when the carousel leaves composition.
    val autoScroll = remember(items.size) {
        AutoScrollController(itemCount = items.size) { index ->
            scope.launch { scrollToPage(pagerState, index) }
        }
    }

    // This effect reruns when the controller or canScroll changes, and start() is only called
    // while canScroll is true.
    LaunchedEffect(autoScroll, canScroll) {
        if (canScroll) autoScroll.start()
    }
    // Swipes move the controller too, so the next tick continues from the page on screen.
    LaunchedEffect(pagerState.currentPage) {
        autoScroll.setCurrentIndex(pagerState.currentPage)
        // A page seen before gets its stored colour back at once. A page with no entry yet leaves
        // the background as it is until that page's colour callback has run.
        if (enableThemeExtraction) {
            extractedColors[pagerState.currentPage]?.let { GlobalThemeManager.setBgColor(it) }
        }
    }

    val itemVariant = when (variant) {
        // Auto resolves by device: TV gets the TV item and every other device type gets the full
        // item. An explicit Compact, Demo, TV or Full choice passes through unchanged.
        CarouselVariant.Auto -> if (deviceConfig.type == DeviceType.TV) CarouselVariant.TV else CarouselVariant.Full
        else -> variant
    }
    // A set aspect ratio wins over height. With no ratio and an unspecified height, the pager
    // falls back to a height of 400 dp.
    val sizeModifier = dimensions.aspectRatio?.let { Modifier.aspectRatio(it) }
        ?: Modifier.height(if (dimensions.height == Dp.Unspecified) 400.dp else dimensions.height)
    // The items take the radius as a whole number, so a radius of 12.5 dp becomes 12.
    val corner = dimensions.cornerRadius.value.toInt()

    Box(modifier = modifier.fillMaxWidth()) {
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = canScroll,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensions.horizontalPadding)
                .then(sizeModifier)
        ) { page ->
            val media = items[page]
            // The last argument records whether this page was the current page when the page was
            // composed.
            val colorCallback = PageColorCallback4(
                enableThemeExtraction, extractedColors, page, pagerState, page == pagerState.currentPage
            )
            val onColorExtracted: (Color, android.graphics.Bitmap) -> Unit = { color, bitmap -> colorCallback(color, bitmap) }
            val onClick = { onMediaClick(media) }
            when (itemVariant) {
                CarouselVariant.TV -> TVEnhancedCarouselItem(
                    media = media,
                    onClick = onClick,
                    onColorExtracted = onColorExtracted,
                    isFocused = page == pagerState.currentPage
                )
                CarouselVariant.Compact -> CompactCarouselItem(media = media, onClick = onClick, onColorExtracted = onColorExtracted)
                CarouselVariant.Demo -> DemoCarouselItem(
                    media = media, onClick = onClick, onColorExtracted = onColorExtracted, cornerRadius = corner
                )
                else -> FullCarouselItem(media = media, onClick = onClick, onColorExtracted = onColorExtracted, cornerRadius = corner)
            }
        }

        // A single page gets no dots, because there is nothing to switch to.
        if (items.size > 1) {
            PageIndicators(
                currentPage = pagerState.currentPage,
                pageCount = items.size,
                onPageSelected = { index -> scope.launch { scrollAndPause1(autoScroll, pagerState, index) } },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 12.dp)
            )
        }
    }
}
