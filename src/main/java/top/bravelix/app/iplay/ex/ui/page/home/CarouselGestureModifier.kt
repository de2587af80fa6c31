/*
 * Three Compose modifiers that each attach drag detection inside composed, keeping per-gesture
 * state in remembered mutable state that is reset when a drag starts. horizontalOnlyGesture
 * reports step-by-step horizontal movement once a drag leans horizontal. smartGestureFilter fixes
 * a direction after a 30 px move and consumes only horizontal events. carouselGesture adds up
 * horizontal travel and turns it into a left or right swipe callback when the drag ends.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.abs

/**
 * 手势处理修饰符工具类
 * 提供各种手势处理功能的组合使用方案
 */

/**
 * 水平手势修饰符 - 仅处理水平方向的拖拽手势
 * 
 * @param enabled 是否启用
 * @param onHorizontalDrag 水平拖拽处理函数
 * @param onDragEnd 拖拽结束处理函数
 */
fun Modifier.horizontalOnlyGesture(
    enabled: Boolean = true,
    onHorizontalDrag: ((Float) -> Unit)? = null,
    onDragEnd: (() -> Unit)? = null,
): Modifier = composed {
    // When disabled, the receiver of composed is returned unchanged, so no pointer handling is
    // attached and none of the state below is remembered.
    if (!enabled) return@composed this
    
    val isDragging = remember { mutableStateOf(false) }
    // initialOffset is fixed at drag start, so the direction test below compares total
    // displacement from the start rather than the movement of a single event.
    val initialOffset = remember { mutableStateOf(Offset.Zero) }
    // lastOffset moves only on events that pass the horizontal test, so movement from skipped
    // events is folded into the next reported delta.
    val lastOffset = remember { mutableStateOf(Offset.Zero) }
    val currentOnHorizontalDrag = rememberUpdatedState(onHorizontalDrag)
    val currentOnDragEnd = rememberUpdatedState(onDragEnd)
    
    // With a Unit key the detector is never restarted; the latest callbacks are read through
    // updated state.
    pointerInput(Unit) {
        detectDragGestures(
            onDragStart = { offset ->
                initialOffset.value = offset
                lastOffset.value = offset
                isDragging.value = false
            },
            onDrag = { change, _ ->
                val currentX = change.position.x
                val currentY = change.position.y
                val deltaX = currentX - initialOffset.value.x
                val deltaY = currentY - initialOffset.value.y
                
                // 只有当水平移动明显大于垂直移动时才处理
                if (abs(deltaX) > abs(deltaY) && abs(deltaX) > 10) {
                    // isDragging only gates onDragEnd: the end callback runs only if at least one
                    // event passed the horizontal test.
                    if (!isDragging.value) {
                        isDragging.value = true
                    }
                    
                    // 调用水平拖拽处理函数，传入相对上次位置的水平位移
                    currentOnHorizontalDrag.value?.invoke(currentX - lastOffset.value.x)
                    
                    // 更新上次位置
                    lastOffset.value = change.position
                    // Example: a drag starts at x=100, y=50, and an event arrives at x=115, y=53.
                    // Here deltaX 15 is greater than 3 and greater than 10, so the callback gets
                    // 115-100=15. A following event at x=120 gets 5. Only events that pass the
                    // test are consumed.
                    change.consume()
                }
            },
            onDragEnd = {
                if (isDragging.value) {
                    // The callback is read through updated state, so a callback replaced during
                    // the gesture is the one invoked.
                    currentOnDragEnd.value?.invoke()
                }
                isDragging.value = false
            }
        )
    }
}

/**
 * 智能手势过滤器 - 根据手势方向智能分发手势
 * 
 * @param enabled 是否启用
 */
fun Modifier.smartGestureFilter(
    enabled: Boolean = true,
): Modifier = composed {
    if (!enabled) return@composed this

    val gestureDirection = remember { mutableStateOf<GestureDirection?>(null) }
    // startOffset stays fixed for the whole gesture, so the 30 px test measures total displacement
    // from the start.
    val startOffset = remember { mutableStateOf(Offset.Zero) }
    
    pointerInput(Unit) {
        detectDragGestures(
            onDragStart = { offset ->
                gestureDirection.value = null
                startOffset.value = offset
            },
            onDrag = { change, _ ->
                val currentX = change.position.x
                val currentY = change.position.y
                val deltaX = currentX - startOffset.value.x
                val deltaY = currentY - startOffset.value.y
                
                // 确定手势方向
                if (gestureDirection.value == null && (abs(deltaX) > 30 || abs(deltaY) > 30)) {
                    // The direction is chosen once per gesture and kept until the next drag start.
                    // Ties go to Vertical. Example: deltaX 31 and deltaY 20 give Horizontal, while
                    // deltaX 25 and deltaY 40 give Vertical.
                    gestureDirection.value = if (abs(deltaX) > abs(deltaY)) {
                        GestureDirection.Horizontal
                    } else {
                        GestureDirection.Vertical
                    }
                }
                
                // 根据方向处理
                when (gestureDirection.value) {
                    GestureDirection.Horizontal -> {
                        // 水平手势已处理，消费事件，不传递给底层
                        change.consume()
                    }
                    GestureDirection.Vertical -> {
                        // 垂直手势传递给父级处理，不在这里消费
                    }
                    null -> {
                        // 未确定方向前，不处理
                    }
                }
            },
            onDragEnd = {
                gestureDirection.value = null
            }
        )
    }
}

/**
 * 轮播样式的手势处理 - 专门为轮播、滑动等组件设计
 * 
 * @param enabled 是否启用
 * @param onSwipeLeft 向左滑动回调
 * @param onSwipeRight 向右滑动回调
 * @param onInteractionStart 用户交互开始回调
 * @param onInteractionEnd 用户交互结束回调
 * @param swipeThreshold 滑动阈值（像素）
 */
fun Modifier.carouselGesture(
    enabled: Boolean = true,
    onSwipeLeft: (() -> Unit)? = null,
    onSwipeRight: (() -> Unit)? = null,
    onInteractionStart: (() -> Unit)? = null,
    onInteractionEnd: (() -> Unit)? = null,
    swipeThreshold: Float = 50f
): Modifier = composed {
    if (!enabled) return@composed this
    
    // totalDragX is the signed sum of horizontal drag amounts. A positive value means the finger
    // moved right overall.
    val totalDragX = remember { mutableStateOf(0f) }
    val isHorizontalDrag = remember { mutableStateOf(false) }
    
    pointerInput(Unit) {
        // onInteractionStart runs once per detected drag, and onInteractionEnd runs from either
        // onDragEnd or onDragCancel, so each start is matched by one end.
        detectDragGestures(
            onDragStart = { offset ->
                // 重置状态
                totalDragX.value = 0f
                isHorizontalDrag.value = false
                
                // 通知交互开始
                onInteractionStart?.invoke()
            },
            onDrag = { change, dragAmount ->
                // 按本次拖拽位移判断滑动方向
                val deltaX = abs(dragAmount.x)
                val deltaY = abs(dragAmount.y)
                
                // 垂直滑动：消费事件后不再处理
                if (deltaY > deltaX) {
                    // The test uses only this event's dragAmount, so a diagonal drag can switch
                    // between branches. Vertical events are consumed but add nothing to
                    // totalDragX. When both magnitudes are equal, neither branch runs.
                    change.consume()
                    return@detectDragGestures
                }
                
                // 只有明显的水平滑动才处理
                if (deltaX > deltaY) {
                    // The check uses the total from before this event is added. Example with
                    // threshold 50 and steps of +20, +20 and +15: the first step sees 0, so the
                    // flag stays false. The second step sees 20, which is over 10, so the flag is
                    // set. The final total is 55.
                    if (!isHorizontalDrag.value && abs(totalDragX.value) > 10) {
                        isHorizontalDrag.value = true
                    }
                    
                    // 累积水平拖拽距离
                    totalDragX.value += dragAmount.x
                    
                    // 消费这个事件，防止传递给父级
                    change.consume()
                }
            },
            onDragCancel = {
                // 通知交互结束
                onInteractionEnd?.invoke()
                
                // 重置状态
                totalDragX.value = 0f
                isHorizontalDrag.value = false
            },
            onDragEnd = {
                if (isHorizontalDrag.value) {
                    // 检测滑动方向并触发相应回调
                    when {
                        // With that total of 55 against a threshold of 50, onSwipeRight fires. The
                        // magnitude must strictly exceed swipeThreshold, so a total of exactly 50
                        // or -50 triggers neither callback.
                        totalDragX.value > swipeThreshold -> {
                            onSwipeRight?.invoke()
                        }
                        totalDragX.value < -swipeThreshold -> {
                            onSwipeLeft?.invoke()
                        }
                    }
                }
                
                // 通知交互结束
                onInteractionEnd?.invoke()
                
                // 重置状态
                totalDragX.value = 0f
                isHorizontalDrag.value = false
            }
        )
    }
}
