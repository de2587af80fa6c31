package top.bravelix.app.iplay.ex.ui.utils

import android.os.SystemClock

/**
 * Lets a click through only when [debounceTime] ms have passed since the last one let through.
 */
class ClickDebouncer(private val debounceTime: Long = 500L) {
    private var lastClickTime: Long? = null

    fun processClick(onClick: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last == null || now - last >= debounceTime) {
            lastClickTime = now
            onClick()
        }
    }
}
