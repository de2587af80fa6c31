/*
 * Copies the player's SurfaceView into a bitmap with PixelCopy, suspending until its callback
 * fires, writes the PNG on the IO dispatcher, and reports the outcome with toasts.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import top.bravelix.app.iplay.ex.ui.player.PlayerHost

/**
 * Saves the video picture as a PNG in the pictures folder (where the kernel's own screenshots go).
 * Without subtitles, the subtitle track is switched off for the copy and back on after it.
 */
internal suspend fun takeSnapshot(context: Context, includeSubtitles: Boolean) {
    // This works only when the context is a PlayerHost whose player is a SurfaceView with a
    // non-zero size. Otherwise it fails before any subtitle change.
    val player = (context as? PlayerHost)?.player
    val view = player as? SurfaceView
    if (view == null || view.width == 0 || view.height == 0) {
        showSnapshotFailedToast(context)
        return
    }
    // The current subtitle id is saved so it can be restored. When it is "no", nothing is switched
    // off or back on.
    val sid = player.currentSubtitleId()
    if (!includeSubtitles && sid != "no") player.useSubtitle("no")
    try {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val result = suspendCancellableCoroutine { continuation ->
            PixelCopy.request(view, bitmap, { continuation.resume(it) }, Handler(Looper.getMainLooper()))
        }
        if (result != PixelCopy.SUCCESS) {
            showSnapshotFailedToast(context)
            return
        }
        withContext(Dispatchers.IO) {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
            File(dir, "snapshot_${System.currentTimeMillis()}.png").outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        showSnapshotSavedToast(context)
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { TakeSnapshotFailureLambda(context, e).invoke(this) }
    } finally {
        // This runs on every exit from the try, including the early return after a failed copy and
        // a caught exception, so a hidden subtitle always comes back.
        if (!includeSubtitles && sid != "no") player.useSubtitle(sid)
    }
}
