/*
 * Draws the bottom information layer of a media card in Compose. A dark vertical gradient covers
 * the whole area. A bottom-aligned column stacks the logo image, an optional one-line metadata
 * text and an optional two-line overview text. CompactContentOverlay, FullContentOverlay and the
 * MediaModel extension only forward to ContentOverlay with fixed flags; metadata stays on in both
 * forms. The private text composables share white text with a black drop shadow and centered,
 * ellipsized lines so they stay readable over the gradient.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import top.bravelix.app.iplay.model.MediaModel

/**
 * 媒体内容覆盖层组件
 * 
 * 在媒体卡片上以浮动形式显示媒体信息，包括 Logo、元数据和概览
 */
@Composable
fun ContentOverlay(
    media: MediaModel,
    modifier: Modifier = Modifier,
    showOverview: Boolean = true,
    showMetadata: Boolean = true,
) {
    // The gradient and the column are siblings in this Box. The gradient fills the box, and the
    // column places itself with its own BottomCenter alignment, so TopStart does not decide where
    // either one sits.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // 底部渐变遮罩
        GradientOverlay(
            Modifier
                .fillMaxSize()
                .verticalFadingEdge(0.5f)
        )

        // 内容信息列
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 弹性留白，将内容推到底部
            Spacer(Modifier.weight(1f))

            // Logo 显示
            val context = LocalContext.current
            // The logo URL goes to Coil unchanged. The image is capped at 120dp in height, while
            // its width is limited only by the padded column.
            val logoUrl = media.image.logo
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(logoUrl)
                    .crossfade(true)
                    .build(), // 过度动画
                contentDescription = media.displayTitle,
                modifier = Modifier
                    .heightIn(max = 120.dp)
            )

            // 元数据（分级、评分等）
            if (showMetadata) {
                // The spacer and the text are both emitted only for non-empty metadata. This way
                // an empty string leaves no stray 4dp gap above the overview.
                val metadata = media.metadataText
                if (metadata.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    MetadataText(
                        text = metadata,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            // 概览/描述（如果可用）
            val overview = media.truncatedOverview
            // Because overview is a local val, the null-or-empty check smart-casts it to String
            // for DescriptionText. A null, an empty string or showOverview set to false all skip
            // the 8dp spacer as well.
            if (showOverview && !overview.isNullOrEmpty()) {
                Spacer(Modifier.height(8.dp))
                // This 20dp padding adds to the column's own 20dp. The overview is therefore inset
                // 40dp from each side, narrower than the logo and the metadata.
                DescriptionText(
                    text = overview,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                )
            }

            // 底部内边距
            Spacer(Modifier.height(12.dp))
        }
    }
}

@Composable
private fun GradientOverlay(modifier: Modifier = Modifier) {
    // With startY at 0 and an infinite endY, the gradient spans the full height of the box. The
    // four colours are spread evenly from transparent at the top to 0.9 alpha black at the bottom.
    Box(
        modifier = modifier.background(
            brush = Brush.verticalGradient(
                colors = listOf(
                    Color.Transparent,
                    Color.Black.copy(alpha = 0.3f),
                    Color.Black.copy(alpha = 0.7f),
                    Color.Black.copy(alpha = 0.9f)
                ),
                startY = 0.0f,
                endY = Float.POSITIVE_INFINITY
            )
        )
    )
}


@Composable
private fun ElegantTitle(title: String, modifier: Modifier = Modifier) {
    // The style is recomputed only when the title changes. The size is picked by character count:
    // a 25-character title takes the over-20 branch (32sp on 36sp lines), a 31-character title
    // gets 28sp, and a 20-character title stays at 36sp.
    val style = remember(title) {
        if (title.length > 30) {
            TextStyle(
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 32.sp
            )
        } else if (title.length > 20) {
            TextStyle(
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 36.sp
            )
        } else {
            TextStyle(
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 40.sp
            )
        }
    }

    // The size-based style gets white colour and a shadow offset 2px down. Titles longer than two
    // lines end in an ellipsis.
    Text(
        text = title,
        modifier = modifier,
        style = style.copy(
            color = Color.White,
            shadow = Shadow(
                color = Color.Black.copy(alpha = 0.8F),
                offset = Offset(0F, 2F),
                blurRadius = 8F
            )
        ),
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}


@Composable
private fun MetadataText(text: String, modifier: Modifier = Modifier) {
    // The style is rebuilt on every recomposition. Its 1px-offset shadow matches the one in
    // DescriptionText.
    val style = TextStyle(
        color = Color.White.copy(alpha = 0.9F),
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        shadow = Shadow(
            color = Color.Black.copy(alpha = 0.6F),
            offset = Offset(0F, 1F),
            blurRadius = 4F
        )
    )

    // Metadata is limited to a single line, so any long metadata string is cut with an ellipsis.
    Text(
        text = text,
        modifier = modifier,
        style = style,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

@Composable
private fun DescriptionText(text: String, modifier: Modifier = Modifier) {
    val style = TextStyle(
        color = Color.White.copy(alpha = 0.85F),
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 16.sp,
        shadow = Shadow(
            color = Color.Black.copy(alpha = 0.6F),
            offset = Offset(0F, 1F),
            blurRadius = 4F
        )
    )

    // Two lines at a 16sp line height cap the overview at about 32sp of text height, however long
    // media.truncatedOverview is.
    Text(
        text = text,
        modifier = modifier,
        style = style,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}

/**
 * 紧凑版媒体内容覆盖层组件
 */
@Composable
fun CompactContentOverlay(
    media: MediaModel, 
    modifier: Modifier = Modifier
) {
    // Passes false for showOverview, so only the logo and the metadata appear.
    ContentOverlay(media, modifier, showOverview = false, showMetadata = true)
}

/**
 * 完整版媒体内容覆盖层组件  
 */
@Composable
fun FullContentOverlay(
    media: MediaModel,
    modifier: Modifier = Modifier
) {
    // Matches ContentOverlay's default arguments, so it renders the same as calling ContentOverlay
    // with no flags.
    ContentOverlay(media, modifier, showOverview = true, showMetadata = true)
}

/**
 * ContentOverlay 的扩展函数，提供更简洁的调用方式
 * 这样在 Composable 上下文中可以直接调用 top.bravelix.app.iplay.ex.ui.page.home.ContentOverlay()
 */
@Composable
fun MediaModel.ContentOverlay(
    modifier: Modifier = Modifier,
    compact: Boolean = false
) {
    // The receiver is passed on as media. With the default compact = false, the full variant is
    // used.
    if (compact) {
        CompactContentOverlay(media = this, modifier = modifier)
    } else {
        FullContentOverlay(media = this, modifier = modifier)
    }
}
