/*
 * Lays the children side by side in one row and opens the menu by scrolling the view itself:
 * scrollX 0 shows only the content, and scrollX equal to menuWidth shows the whole menu. onMeasure
 * sizes the row from the first child, and onLayout places the menu past the right edge. The touch
 * methods share downX, lastX and dragging, so a horizontal drag first seen by
 * onInterceptTouchEvent carries on in onTouchEvent.
 */
package top.bravelix.app.iplay.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A cell whose first child is its content and whose other children are menu buttons laid out to the content's
 * right; swiping left reveals them, a release past half of the menu keeps them open, and a tap closes them.
 */
open class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    /**
     * Summed from measured widths, so it is valid only after onMeasure; with no menu children it
     * is 0 and scrolling stays pinned at 0.
     */
    private val menuWidth: Int
        get() = (1 until childCount).sumOf { getChildAt(it).measuredWidth }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            height = maxOf(height, child.measuredHeight)
            // The row's width comes from the content alone; menu buttons fall outside the measured
            // bounds and are reached only by scrolling.
            if (i == 0) width = child.measuredWidth
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
        // menu buttons take the row's height
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            child.measure(
                MeasureSpec.makeMeasureSpec(child.measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The content fills the row's full width, so the first button starts at the right
            // edge. For example, a 400 px row with buttons of 80 and 120 places them at 400 and
            // 480, giving a menuWidth of 200.
            val width = if (i == 0) measuredWidth else child.measuredWidth
            child.layout(left, 0, left + width, child.measuredHeight)
            left += width
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; lastX = ev.x; dragging = false }
            // Once the finger has moved more than touchSlop sideways, the gesture is taken from
            // the children; until then, taps still reach them.
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; lastX = ev.x }
            MotionEvent.ACTION_MOVE -> {
                // A finger moving left makes lastX minus ev.x positive, which opens the menu
                // further; the clamp keeps scrollX between 0 and menuWidth.
                scrollTo((scrollX + (lastX - ev.x).toInt()).coerceIn(0, menuWidth), 0)
                lastX = ev.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Stays open only if more than half the menu shows and the finger moved past
                // touchSlop. With menuWidth 200, a release at scrollX 120 snaps to 200 and a
                // release at 90 snaps to 0; a tap always closes the menu.
                scrollTo(if (scrollX > menuWidth / 2 && abs(ev.x - downX) > touchSlop) menuWidth else 0, 0)
                dragging = false
            }
        }
        return true
    }
}
