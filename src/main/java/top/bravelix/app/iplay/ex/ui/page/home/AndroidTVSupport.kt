/*
 * Supplies Compose modifiers and wrapper composables that give focus, scale and highlight feedback
 * for D-pad navigation, applied only when the current configuration reports a screen wider than
 * 1000 dp. Each wrapper (carousel item, media card, button) keeps its own focused flag in
 * remembered state, which the focus callback of tvFocusable updates. The wrapper then passes that
 * flag to tvFocusScale, tvFocusBackground and its content lambda. Select keys are handled by a
 * private key-event modifier placed first in each chain. On narrower screens the public modifiers
 * return the receiver unchanged.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

/**
 * Android TV 专用组件 - 支持焦点管理和D-pad导航
 */

@Composable
fun Modifier.tvFocusable(
    onFocus: ((Boolean) -> Unit)? = null,
    requester: FocusRequester? = null,
): Modifier {
    val configuration = LocalConfiguration.current
    // The test is re-read on each composition: 960 dp gives false, 1280 dp gives true, and exactly
    // 1000 dp is not treated as TV.
    val isTV = configuration.screenWidthDp > 1000
    // Order matters here: focusRequester and onFocusChanged come before focusable, so they attach
    // to and observe that focus target.
    return this
        .then(if (isTV && requester != null) Modifier.focusRequester(requester) else Modifier)
        .then(
            if (isTV) {
                // Keyed on onFocus, so the same lambda instance is kept across recompositions
                // until a different callback is passed in.
                val focusChanged: (FocusState) -> Unit = remember(onFocus) {
                    { focusState: FocusState ->
                        onFocus?.invoke(focusState.hasFocus)
                    }
                }
                // Reports hasFocus, which is also true when a child of this node holds focus.
                Modifier.onFocusChanged(focusChanged)
            } else {
                Modifier
            }
        )
        .then(if (isTV) Modifier.focusable() else Modifier)
}

/**
 * TV专用缩放效果 - 放大焦点元素
 */
@Composable
fun Modifier.tvFocusScale(
    focused: Boolean,
    scaleTarget: Float = 1.1f,
    durationMillis: Int = 200,
): Modifier {
    val configuration = LocalConfiguration.current
    val isTV = configuration.screenWidthDp > 1000

    return this
        .then(if (isTV) {
            // With defaults, gaining focus animates the scale from 1.0 to 1.1 over 200 ms, and
            // losing focus animates it back to 1.0.
            val scale = animateFloatAsState(
                targetValue = if (focused) scaleTarget else 1f,
                animationSpec = tween(durationMillis),
                label = "tvFocusScale",
            )
            Modifier.scale(scale.value)
        } else {
            Modifier
        })
}

/**
 * TV专用背景高亮
 */
@Composable
fun Modifier.tvFocusBackground(
    focused: Boolean,
    focusedColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
    unfocusedColor: Color = Color.Transparent,
    radius: Int = 8,
): Modifier {
    val configuration = LocalConfiguration.current
    val isTV = configuration.screenWidthDp > 1000

    return this
        .then(if (isTV) {
            // The colour is drawn inside a rounded rectangle of radius dp; with defaults, focused
            // shows primary at 20% alpha and unfocused is transparent.
            Modifier.background(
                color = if (focused) focusedColor else unfocusedColor,
                shape = RoundedCornerShape(radius.dp)
            )
        } else {
            Modifier
        })
}

/**
 * Fires onClick on key release, not press, for center, Enter or numpad Enter. Returning true
 * consumes the event. Every other key, such as the D-pad arrows, returns false and keeps
 * propagating.
 */
private fun Modifier.tvSelect(onClick: () -> Unit): Modifier =
    onKeyEvent { event ->
        if (event.type == KeyEventType.KeyUp &&
            (event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter)
        ) {
            onClick()
            true
        } else {
            false
        }
    }

/**
 * TV轮播图项目 - 带焦点效果
 */
@Composable
fun TVCarouselItem(
    content: @Composable (Boolean) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
) {
    // Each wrapper owns its focus flag. Remembering onFocus keeps it stable, so the keyed remember
    // inside tvFocusable does not build a new callback on every recomposition.
    val focused = remember { mutableStateOf(false) }
    val onFocus = remember {
        { hasFocus: Boolean -> focused.value = hasFocus }
    }

    Box(
        modifier = modifier
            .tvSelect(onClick)
            .tvFocusable(onFocus, requester)
            .tvFocusScale(focused.value)
            .tvFocusBackground(focused.value)
    ) {
        // The content lambda receives the flag so it can restyle itself while focused.
        content(focused.value)
    }
}

/**
 * TV媒体卡片
 */
@Composable
fun TVMediaCard(
    content: @Composable (Boolean) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
) {
    val focused = remember { mutableStateOf(false) }
    val onFocus = remember {
        { hasFocus: Boolean -> focused.value = hasFocus }
    }

    // Clip precedes tvFocusBackground, so the highlight is cut to the same 8 dp corners; the focus
    // scale of 1.05 is milder than in the other wrappers.
    Box(
        modifier = modifier
            .tvSelect(onClick)
            .tvFocusable(onFocus, requester)
            .tvFocusScale(focused.value, scaleTarget = 1.05f)
            .clip(RoundedCornerShape(8.dp))
            .tvFocusBackground(focused.value, radius = 8)
    ) {
        content(focused.value)
    }
}

/**
 * TV按钮 - 高对比度
 */
@Composable
fun TVButton(
    content: @Composable (Boolean) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
) {
    val focused = remember { mutableStateOf(false) }
    val onFocus = remember {
        { hasFocus: Boolean -> focused.value = hasFocus }
    }

    // Focused fills with primary and unfocused with surface, so on TV the button always has a
    // visible background.
    Box(
        modifier = modifier
            .tvSelect(onClick)
            .tvFocusable(onFocus, requester)
            .tvFocusScale(focused.value, scaleTarget = 1.1f)
            .tvFocusBackground(
                focused.value,
                focusedColor = MaterialTheme.colorScheme.primary,
                unfocusedColor = MaterialTheme.colorScheme.surface,
                radius = 12,
            )
    ) {
        content(focused.value)
    }
}

/**
 * TV布局组件 - 向内容传递当前是否为TV屏幕
 */
@Composable
fun TVOptimizedLayout(
    content: @Composable (Boolean) -> Unit,
) {
    val configuration = LocalConfiguration.current
    val isTV = configuration.screenWidthDp > 1000

    // Adds no layout node; the caller chooses its layout from the flag.
    content(isTV)
}

/**
 * TV安全区域 - 在TV屏幕上添加内边距
 */
@Composable
fun Modifier.tvSafeArea(): Modifier {
    val configuration = LocalConfiguration.current
    val isTV = configuration.screenWidthDp > 1000

    // Insets the content by 48 dp horizontally and 24 dp vertically, on TV-width screens only.
    return this
        .then(if (isTV) Modifier.padding(horizontal = 48.dp, vertical = 24.dp) else Modifier)
}
