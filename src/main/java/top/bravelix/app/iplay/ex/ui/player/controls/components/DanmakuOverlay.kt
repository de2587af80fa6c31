/*
 * Draws timed comments over a video, using a local clock that starts at the given position. While
 * playback is not paused, the clock advances 0.1 seconds every 100 ms, and a new position or pause
 * flag resets it. Each recomposition picks up to 80 comments that started within the last 8
 * seconds. A full-size canvas then draws each one as outlined text, either centred in stacked top
 * or bottom rows or scrolling from right to left.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import top.bravelix.app.iplay.ex.ui.player.danmaku.DanmakuComment

/**
 * A scrolling comment crosses the full width in exactly this many seconds.
 */
private const val DANMAKU_LIFETIME_SECONDS = 8f
/**
 * The cap is applied in list order, so any further matching comments are dropped once 80 are
 * found.
 */
private const val MAX_ACTIVE_DANMAKU = 80
private const val MODE_BOTTOM = 4
private const val MODE_TOP = 5

@Composable
fun DanmakuOverlay(
    comments: List<DanmakuComment>,
    positionSeconds: Int?,
    paused: Boolean?,
    modifier: Modifier = Modifier,
) {
    if (comments.isEmpty() || positionSeconds == null) return
    val renderPosition = remember { mutableFloatStateOf(positionSeconds.toFloat()) }
    // A null paused value stops the clock just as true does.
    LaunchedEffect(positionSeconds, paused) {
        renderPosition.floatValue = positionSeconds.toFloat()
        while (paused == false) {
            delay(100)
            renderPosition.floatValue += 0.1f
        }
    }
    val density = LocalDensity.current
    val fontSize = with(density) { 18.sp.toPx() }
    // For example, 18 sp at density 2 gives a 36 px font and 59.4 px rows.
    val lineHeight = fontSize * 1.65f
    val activeComments = comments.asSequence()
        .filter {
            val elapsed = renderPosition.floatValue - it.timeSeconds
            elapsed in 0f..DANMAKU_LIFETIME_SECONDS
        }
        .take(MAX_ACTIVE_DANMAKU)
        .toList()
    val textPaint = remember(fontSize) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textSize = fontSize
        }
    }
    val strokePaint = remember(fontSize) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = fontSize / 8f
            textSize = fontSize
            color = Color.Black.toArgb()
        }
    }
    Canvas(modifier = modifier.fillMaxSize()) {
        // The rows fill about 48% of the height, and there is at least one so the modulo below
        // never divides by zero; for example, a 1000 px height with 59.4 px rows gives 8 rows.
        val rows = (size.height * 0.48f / lineHeight).toInt().coerceAtLeast(1)
        var scrollRow = 0
        var topRow = 0
        var bottomRow = 0
        drawIntoCanvas { canvas ->
            activeComments.forEach { item ->
                val elapsed = renderPosition.floatValue - item.timeSeconds
                val textWidth = textPaint.measureText(item.text)
                // Force the comment colour to be fully opaque
                val color = Color((item.color and 0xFFFFFF) or 0xFF000000.toInt()).toArgb()
                val xy = when (item.mode) {
                    MODE_BOTTOM -> {
                        // Each mode keeps its own counter and wraps with modulo, so comments
                        // beyond the row count overlap earlier ones.
                        val row = bottomRow++ % rows
                        val x = (size.width - textWidth) / 2f
                        // Bottom rows stack upward, starting two line heights above the bottom
                        // edge.
                        val y = size.height - (row + 2) * lineHeight
                        x to y
                    }
                    MODE_TOP -> {
                        val row = topRow++ % rows
                        val x = (size.width - textWidth) / 2f
                        val y = (row + 1.5f) * lineHeight
                        x to y
                    }
                    else -> {
                        val row = scrollRow++ % rows
                        val progress = (elapsed / DANMAKU_LIFETIME_SECONDS).coerceIn(0f, 1f)
                        // At progress 0 the text starts at the right edge, and at 1 its right end
                        // reaches the left edge; for example, a width of 1000, a text width of 200
                        // and progress 0.5 give x = 400.
                        val x = size.width - (size.width + textWidth) * progress
                        val y = (row + 1.5f) * lineHeight
                        x to y
                    }
                }
                textPaint.color = color
                // The stroke is drawn first so the fill covers its inner half and leaves a black
                // border.
                canvas.nativeCanvas.drawText(item.text, xy.first, xy.second, strokePaint)
                canvas.nativeCanvas.drawText(item.text, xy.first, xy.second, textPaint)
            }
        }
    }
}
