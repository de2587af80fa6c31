/*
 * Compose modifiers that let a horizontal carousel item follow a finger drag and then either fly
 * off-screen and report a page change, or spring back to rest. The two animated modifiers keep a
 * remembered Animatable horizontal offset, applied through offset, and drive it from
 * detectDragGestures callbacks using coroutines launched in a remembered scope, with the drag
 * clamped to 30% of the element width. The enhanced variant also records the drag start time to
 * estimate speed, wraps between first and last item, and hands the chosen index to
 * animateAndNavigate. CarouselGestureHandler connects that variant to an AutoScrollController and
 * passes the resulting modifier to its content. simpleCarouselSwipe only sums horizontal drag and
 * compares it with a threshold, without any animation.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * 轮播手势处理扩展
 *
 * 提供流畅的左右手势切换功能，支持：
 * - 拖拽跟随效果
 * - 回弹动画
 */
fun Modifier.carouselSwipeGesture(
    currentIndex: Int,
    itemCount: Int,
    onSwipeToNext: () -> Unit,
    onSwipeToPrevious: () -> Unit,
    onSwipeStart: () -> Unit = {},
    onSwipeEnd: () -> Unit = {},
    swipeThreshold: Float = 50f,
    velocityThreshold: Float = 400f,
    enabled: Boolean = true
): Modifier {
    return composed {
        // When disabled or with one item or fewer, the receiver is returned unchanged, so no
        // offset or drag handling is attached at all.
        if (!enabled || itemCount <= 1) {
            return@composed this
        }
        
        val density = LocalDensity.current
        val coroutineScope = rememberCoroutineScope()
        
        // 动画值用于平滑偏移
        val offsetX = remember { Animatable(0f) }
        // Gates onDrag: it is set on drag start and cleared on both end and cancel, so stray drag
        // events outside a gesture move nothing.
        var isDragging by remember { androidx.compose.runtime.mutableStateOf(false) }
        
        // The offset lambda reads offsetX.value during placement, so each snap moves the content
        // without recomposition. Keying pointerInput on currentIndex and itemCount restarts the
        // gesture block so the handlers compare against fresh values.
        this
            .offset { IntOffset(offsetX.value.roundToInt(), 0) }
            .pointerInput(currentIndex, itemCount) {
                // 处理拖拽开始
                val onDragStartHandler: (Offset) -> Unit = { _ ->
                    isDragging = true
                    onSwipeStart()
                    // 停止当前动画
                    coroutineScope.launch {
                        // Stopping a running fly-out or spring lets the new drag continue from
                        // wherever the content currently sits.
                        offsetX.stop()
                    }
                }
                
                // 处理拖拽结束
                val onDragEndHandler: () -> Unit = {
                    isDragging = false
                    onSwipeEnd()
                    
                    coroutineScope.launch {
                        // A positive offset means the content was dragged to the right.
                        val currentOffset = offsetX.value
                        // The threshold is given in dp. For example, 50dp at density 2 becomes
                        // 100px. Because the drag is clamped to 30% of the width, a threshold
                        // larger than that can never be crossed.
                        val threshold = with(density) { swipeThreshold.dp.toPx() }
                        
                        when {
                            // 向右滑动（显示上一个）
                            currentOffset > threshold && currentIndex > 0 -> {
                                // 飞出屏幕
                                offsetX.animateTo(
                                    targetValue = size.width.toFloat(),
                                    animationSpec = tween(200)
                                )
                                // The callback runs only after the fly-out finishes, and the snap
                                // back to 0 follows it. Snapping first would briefly show the old
                                // item at the centre again.
                                onSwipeToPrevious()
                                offsetX.snapTo(0f)
                            }
                            // 向左滑动（显示下一个）
                            currentOffset < -threshold && currentIndex < itemCount - 1 -> {
                                // 飞出屏幕
                                offsetX.animateTo(
                                    targetValue = -size.width.toFloat(),
                                    animationSpec = tween(200)
                                )
                                onSwipeToNext()
                                offsetX.snapTo(0f)
                            }
                            // 到达末尾后继续向左滑动，同样调用 onSwipeToNext
                            currentOffset < -threshold && currentIndex == itemCount - 1 -> {
                                offsetX.animateTo(
                                    targetValue = -size.width.toFloat(),
                                    animationSpec = tween(200)
                                )
                                onSwipeToNext()
                                offsetX.snapTo(0f)
                            }
                            // 回弹动画
                            else -> {
                                // Reached for short drags and for a rightward drag on index 0. The
                                // item springs back with damping 0.8 and stiffness 300.
                                offsetX.animateTo(
                                    targetValue = 0f,
                                    animationSpec = spring(
                                        dampingRatio = 0.8f,
                                        stiffness = 300f
                                    )
                                )
                            }
                        }
                    }
                }
                
                // 拖拽过程中的处理
                val onDragHandler: (androidx.compose.ui.input.pointer.PointerInputChange, Offset) -> Unit = { _, dragAmount ->
                    if (isDragging) {
                        coroutineScope.launch {
                            // Each drag event launches its own coroutine, which reads the offset
                            // when it runs and adds that event's x movement.
                            val newOffset = offsetX.value + dragAmount.x
                            // 限制最大偏移量
                            val maxOffset = size.width * 0.3f
                            // For example, with a width of 1000px the offset stays within ±300px,
                            // however far the finger moves.
                            offsetX.snapTo(newOffset.coerceIn(-maxOffset, maxOffset))
                        }
                    }
                }
                
                // detectDragGestures suspends for as long as this pointerInput block lives. On
                // cancel, state is reset just as on end, but the item always springs back and no
                // navigation happens.
                detectDragGestures(
                    onDragStart = onDragStartHandler,
                    onDragEnd = onDragEndHandler,
                    onDragCancel = {
                        isDragging = false
                        onSwipeEnd()
                        coroutineScope.launch {
                            offsetX.animateTo(0f, spring(dampingRatio = 0.8f, stiffness = 300f))
                        }
                    },
                    onDrag = onDragHandler
                )
            }
    }
}

/**
 * 增强版手势处理 - 支持按滑动距离或速度切换，并在首尾循环
 */
fun Modifier.enhancedCarouselSwipeGesture(
    currentIndex: Int,
    itemCount: Int,
    onNavigate: (Int) -> Unit,
    onInteractionStart: () -> Unit = {},
    onInteractionEnd: () -> Unit = {},
    swipeThreshold: Float = 50f,
    velocityThreshold: Float = 400f,
    enabled: Boolean = true
): Modifier {
    return composed {
        if (!enabled || itemCount <= 1) {
            return@composed this
        }
        
        val density = LocalDensity.current
        val coroutineScope = rememberCoroutineScope()
        
        // 动画值和状态
        val offsetX = remember { Animatable(0f) }
        var isDragging by remember { androidx.compose.runtime.mutableStateOf(false) }
        // Despite the name, this holds the drag start time in milliseconds; the end handler uses
        // it to estimate speed.
        val lastPosition = remember { androidx.compose.runtime.mutableStateOf(0L) }
        // Holds the pointer position at which the current drag began.
        val startPosition = remember { androidx.compose.runtime.mutableStateOf(Offset.Zero) }
        
        this
            .offset { IntOffset(offsetX.value.roundToInt(), 0) }
            .pointerInput(currentIndex, itemCount) {
                // 处理拖拽开始
                val onDragStartHandler: (Offset) -> Unit = { offset ->
                    isDragging = true
                    lastPosition.value = System.currentTimeMillis()
                    startPosition.value = offset
                    onInteractionStart()
                    coroutineScope.launch {
                        offsetX.stop()
                    }
                }
                
                // 处理拖拽结束
                val onDragEndHandler: () -> Unit = {
                    isDragging = false
                    onInteractionEnd()
                    
                    coroutineScope.launch {
                        val currentOffset = offsetX.value
                        val threshold = with(density) { swipeThreshold.dp.toPx() }
                        // The elapsed time covers the whole drag, from start to release.
                        val elapsed = System.currentTimeMillis() - lastPosition.value
                        
                        // 计算速度（像素/秒）
                        val velocity = if (elapsed > 0) {
                            // This is an average speed over the drag. For example, 120px in 200ms
                            // gives 600px/s. A zero elapsed time yields 0 instead of dividing by
                            // zero. The result is in px/s and is compared directly with
                            // velocityThreshold, with no dp conversion.
                            abs(currentOffset) / elapsed * 1000
                        } else 0f
                        
                        // Either distance or speed is enough to navigate. For example, a 20px
                        // flick lasting 20ms gives 1000px/s and passes even though it is under the
                        // distance threshold.
                        val shouldNavigate = abs(currentOffset) > threshold || velocity > velocityThreshold
                        
                        when {
                            // 向右滑动
                            shouldNavigate && currentOffset > 0f -> {
                                // On index 0, a right swipe wraps around to itemCount - 1 instead
                                // of being refused.
                                if (currentIndex > 0) {
                                    animateAndNavigate(
                                        offsetX = offsetX,
                                        targetOffset = size.width.toFloat(),
                                        targetIndex = currentIndex - 1,
                                        onNavigate = onNavigate
                                    )
                                } else{
                                    // 第一个，循环到最后一个
                                    animateAndNavigate(
                                        offsetX = offsetX,
                                        targetOffset = size.width.toFloat(),
                                        targetIndex = itemCount - 1,
                                        onNavigate = onNavigate
                                    )
                                }
                            }
                            // 向左滑动
                            shouldNavigate && currentOffset < 0f -> {
                                // On the last index, a left swipe wraps around to 0.
                                if (currentIndex < itemCount - 1) {
                                    animateAndNavigate(
                                        offsetX = offsetX,
                                        targetOffset = -size.width.toFloat(),
                                        targetIndex = currentIndex + 1,
                                        onNavigate = onNavigate
                                    )
                                } else {
                                    // 最后一个，循环到第一个
                                    animateAndNavigate(
                                        offsetX = offsetX,
                                        targetOffset = -size.width.toFloat(),
                                        targetIndex = 0,
                                        onNavigate = onNavigate
                                    )
                                }
                            }
                            else -> {
                                // Reached when neither criterion holds, or when the offset is
                                // exactly 0. The spring here is stiffer (400) than in the basic
                                // variant.
                                offsetX.animateTo(0f, spring(dampingRatio = 0.8f, stiffness = 400f))
                            }
                        }
                    }
                }
                
                // 拖拽过程处理
                val onDragHandler: (androidx.compose.ui.input.pointer.PointerInputChange, Offset) -> Unit = { _, dragAmount ->
                    if (isDragging) {
                        coroutineScope.launch {
                            val newOffset = offsetX.value + dragAmount.x
                            val maxOffset = size.width * 0.3f
                            offsetX.snapTo(newOffset.coerceIn(-maxOffset, maxOffset))
                        }
                    }
                }
                
                detectDragGestures(
                    onDragStart = onDragStartHandler,
                    onDragEnd = onDragEndHandler,
                    onDragCancel = {
                        isDragging = false
                        onInteractionEnd()
                        coroutineScope.launch {
                            offsetX.animateTo(0f, spring(dampingRatio = 0.8f, stiffness = 400f))
                        }
                    },
                    onDrag = onDragHandler
                )
            }
    }
}

/**
 * Runs in the caller's coroutine: a 250ms fly-out, then the index report, then a reset to 0. If a
 * new drag calls stop during the fly-out, animateTo throws CancellationException, so onNavigate is
 * skipped for that swipe.
 */
private suspend fun animateAndNavigate(
    offsetX: Animatable<Float, *>,
    targetOffset: Float,
    targetIndex: Int,
    onNavigate: (Int) -> Unit
) {
    offsetX.animateTo(targetOffset, tween(250))
    onNavigate(targetIndex)
    offsetX.snapTo(0f)
}

/**
 * 轮播手势处理器组件
 * 封装手势检测和动画逻辑
 */
@Composable
fun CarouselGestureHandler(
    currentIndex: Int,
    itemCount: Int,
    controller: AutoScrollController?,
    onNavigate: (Int) -> Unit,
    content: @Composable (Modifier) -> Unit
) {
    // Used to launch pauseForInteraction in a coroutine when a drag ends or is cancelled.
    val coroutineScope = rememberCoroutineScope()
    
    // 创建修饰符
    val gestureModifier = Modifier.enhancedCarouselSwipeGesture(
        currentIndex = currentIndex,
        itemCount = itemCount,
        onNavigate = onNavigate,
        onInteractionStart = {
            controller?.setUserInteracting(true)
        },
        onInteractionEnd = {
            coroutineScope.launch {
                controller?.pauseForInteraction()
            }
        }
    )
    
    // Content must apply this modifier to the element that should move and receive the drags.
    content(gestureModifier)
}

/**
 * 简化版手势修饰符（适用于简单场景）
 */
fun Modifier.simpleCarouselSwipe(
    onSwipeLeft: () -> Unit,
    onSwipeRight: () -> Unit,
    threshold: Float = 100f
): Modifier {
    return composed {
        val density = LocalDensity.current
        
        this.then(
            Modifier.pointerInput(Unit) {
                // The total is local to the gesture block and reset at each drag start. Because
                // pointerInput is keyed on Unit, the block is never restarted.
                var totalDragX = 0f
                detectDragGestures(
                    onDragStart = { totalDragX = 0f },
                    onDragEnd = {
                        val thresholdPx = with(density) { threshold.dp.toPx() }
                        when {
                            // For example, 100dp at density 3 is 300px: a drag totalling +350px
                            // calls onSwipeRight. Exactly ±300px, or a cancelled drag, triggers
                            // nothing.
                            totalDragX > thresholdPx -> onSwipeRight()
                            totalDragX < -thresholdPx -> onSwipeLeft()
                        }
                    },
                    onDrag = { _, dragAmount ->
                        totalDragX += dragAmount.x
                    }
                )
            }
        )
    }
}
