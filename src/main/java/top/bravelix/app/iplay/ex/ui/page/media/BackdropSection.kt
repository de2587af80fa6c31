/*
 * Shows one large 16:9 backdrop for the URL at selectedIndex and, when there is more than one URL,
 * a horizontal row of thumbnails below it. The caller owns the selection: a thumbnail click only
 * reports its index through onBackdropSelected, and nothing changes until the caller passes a new
 * selectedIndex back. Each time the main image loads as a bitmap, a coroutine passes the color
 * from extractMonetColor to onColorExtracted, while the error and empty load states pass null.
 * Thumbnails grow and take a border while focused, and keep a border while selected.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import android.graphics.drawable.BitmapDrawable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.page.home.extractMonetColor

/**
 * 背景图浏览区域，显示主背景图和缩略图列表。
 * @param backdrops 背景图 URL 列表
 * @param selectedIndex 当前选中的背景图索引
 * @param onBackdropSelected 选中背景图回调
 * @param onColorExtracted 提取的颜色回调
 * @param modifier 修饰符
 */
@Composable
fun BackdropSection(
    backdrops: List<String>,
    selectedIndex: Int,
    onBackdropSelected: (Int) -> Unit,
    onColorExtracted: (androidx.compose.ui.graphics.Color?) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // getOrNull turns an out-of-range index into a null URL, so selectedIndex 5 with three
    // backdrops (or -1) shows the empty placeholder box instead of throwing.
    Column(modifier = modifier) {
        // 主背景图
        MainBackdropImage(
            url = backdrops.getOrNull(selectedIndex),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
            onColorExtracted = onColorExtracted,
        )

        // 缩略图列表 - 只在多张时显示
        if (backdrops.size > 1) {
            // With an empty list the main area shows the empty box, with one backdrop only the
            // main image is shown, and the row appears from two backdrops upward.
            Spacer(modifier = Modifier.height(12.dp))
            BackdropThumbnailList(
                backdrops = backdrops,
                selectedIndex = selectedIndex,
                onBackdropSelected = onBackdropSelected,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * 主背景图组件
 * @param url 图片 URL
 * @param onColorExtracted 提取的颜色回调
 * @param modifier 修饰符
 */
@Composable
private fun MainBackdropImage(
    url: String?,
    onColorExtracted: (androidx.compose.ui.graphics.Color?) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The scope belongs to this composable, so extraction coroutines started from onState are
    // cancelled when it leaves composition.
    val scope = rememberCoroutineScope()
    // Null and "" both take the empty-box branch, which never calls onColorExtracted, so the
    // caller keeps whatever color it had before.
    if (!url.isNullOrEmpty()) {
        val context = LocalContext.current
        // Placeholder and error use the same drawable, so a failed load looks the same as one
        // still in progress.
        val imageRequest =
            ImageRequest
                .Builder(context)
                .data(url)
                .crossfade(true)
                .placeholder(R.drawable.hand_drawn_3)
                .error(R.drawable.hand_drawn_3)
                .build()

        AsyncImage(
            model = imageRequest,
            contentDescription = "Media backdrop",
            modifier =
                modifier
                    .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop,
            onState = { state ->
                when (state) {
                    is AsyncImagePainter.State.Loading -> {
                        // 加载中
                    }

                    is AsyncImagePainter.State.Success -> {
                        // Only bitmap-backed results are sampled; a successful load with any other
                        // drawable type reports nothing, leaving the previous color in place.
                        val drawable = state.result.drawable
                        if (drawable is BitmapDrawable) {
                            // Extraction runs in a launched coroutine, so onColorExtracted fires
                            // after the onState callback has returned, not during it.
                            scope.launch {
                                val color = extractMonetColor(drawable.bitmap)
                                onColorExtracted(color)
                            }
                        }
                    }

                    is AsyncImagePainter.State.Error -> {
                        // Reporting null lets the caller drop a color taken from a previous image.
                        onColorExtracted(null)
                    }

                    is AsyncImagePainter.State.Empty -> {
                        // The empty state also reports null, matching the error case.
                        onColorExtracted(null)
                    }
                }
            },
        )
    } else {
        // 空状态
        Box(
            modifier =
                modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
        )
    }
}

/**
 * 背景图缩略图列表
 * @param backdrops 背景图 URL 列表
 * @param selectedIndex 当前选中索引
 * @param onBackdropSelected 选中回调
 * @param modifier 修饰符
 */
@Composable
private fun BackdropThumbnailList(
    backdrops: List<String>,
    selectedIndex: Int,
    onBackdropSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Spacing is 8dp between items; each item is 120dp wide with a 16:9 ratio.
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys are list positions, which stay unique even when two URLs are equal; remembered
        // per-item state such as focus scale follows the position, not the URL.
        itemsIndexed(backdrops, key = { index, _ -> index }) { index, url ->
            BackdropThumbnail(
                url = url,
                isSelected = index == selectedIndex,
                onClick = { onBackdropSelected(index) },
                modifier = Modifier.width(120.dp).aspectRatio(16f / 9f),
            )
        }
    }
}

/**
 * 单个背景图缩略图
 * @param url 图片 URL
 * @param isSelected 是否选中
 * @param onClick 点击回调
 * @param modifier 修饰符
 */
@Composable
private fun BackdropThumbnail(
    url: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tracks whether the thumbnail currently has focus
    var isHovered by remember { mutableStateOf(false) }

    // Scale up while focused
    val scale by animateFloatAsState(
        targetValue = if (isHovered) 1.1f else 1.0f,
        label = "thumbnail_scale",
    )

    // The scale is applied to the whole card, so a focused thumbnail grows from 1.0 to 1.1 over
    // its neighbours. The onFocusChanged modifier after focusable sets isHovered, which drives
    // both the scale and the border below.
    Card(
        onClick = onClick,
        modifier =
            modifier
                .scale(scale)
                .focusable()
                .onFocusChanged { focusState -> isHovered = focusState.isFocused },
        shape = RoundedCornerShape(8.dp),
        colors =
            CardDefaults.cardColors(
                containerColor = androidx.compose.ui.graphics.Color.Transparent,
            ),
        elevation = CardDefaults.cardElevation(0.dp),
    ) {
        // Both branches add 3dp padding, so the image keeps the same size whether or not the
        // border is drawn and toggling selection does not shift it.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .then(
                        if (isSelected || isHovered) {
                            // The border is 1.5dp inside the 3dp padding, and its 10dp corner
                            // radius is wider than the image's 8dp clip.
                            Modifier
                                .border(
                                    width = 1.5.dp,
                                    color =
                                        if (isHovered) {
                                            // Focus takes precedence: a thumbnail that is both
                                            // selected and focused gets the secondary color.
                                            MaterialTheme.colorScheme.secondary
                                        } else {
                                            // Reached only when the thumbnail is selected but not
                                            // focused.
                                            MaterialTheme.colorScheme.primary
                                        },
                                    shape = RoundedCornerShape(10.dp),
                                ).padding(3.dp)
                        } else {
                            Modifier.padding(3.dp)
                        },
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Thumbnails have no onState handler, so only the main image ever feeds
            // onColorExtracted.
            val context = LocalContext.current
            val imageRequest =
                ImageRequest
                    .Builder(context)
                    .data(url)
                    .crossfade(true)
                    .placeholder(R.drawable.hand_drawn_3)
                    .error(R.drawable.hand_drawn_3)
                    .build()

            // Crop fills the 16:9 frame and trims the overflow instead of letterboxing images with
            // a different ratio.
            AsyncImage(
                model = imageRequest,
                contentDescription = "Backdrop thumbnail",
                modifier =
                    Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
