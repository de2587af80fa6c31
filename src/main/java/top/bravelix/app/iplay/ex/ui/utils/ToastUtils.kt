/*
 * Shows a short toast from any thread by moving off-thread calls onto the main looper.
 */
package top.bravelix.app.iplay.ex.ui.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

fun Context.toast(message: String) {
    // A thread with no looper has a null myLooper, so it also takes the posting path.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    } else {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }
}
