/*
 * Resolves one ARGB color per artwork URL by checking an in-memory map, then a set of known
 * failures, then SharedPreferences. Only after those does it download a small image through Coil
 * and average it with extractAverageSubjectColor. Concurrent requests for the same URL share one
 * Deferred, which is registered in inFlight under a mutex, and at most two downloads run at once
 * behind a semaphore. Successful colors are written to both memory and preferences, while failures
 * are kept only in memory for the life of the process. getMemoryCachedColor is a non-suspending
 * peek at the memory map alone.
 */
package top.bravelix.app.iplay.ex.ui.page.cards

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.toArgb
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

object ArtworkColorCache {
    /**
     * Upper bound in pixels for each side of both the image requested from Coil and the bitmap
     * that gets averaged; smaller images are never scaled up.
     */
    private const val MAX_BITMAP_SIZE = 48

    private val memoryCache = ConcurrentHashMap<String, Int>()
    private val failedCache: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * An entry exists only while its task runs, because the task's finally block removes it.
     */
    private val inFlight = ConcurrentHashMap<String, Deferred<Int?>>()
    private val inFlightMutex = Mutex()
    /**
     * Limits concurrent download-and-average work to two; stored-color lookups happen before a
     * permit is taken.
     */
    private val extractionSemaphore = Semaphore(2)

    fun getMemoryCachedColor(imageUrl: String?): Int? {
        if (imageUrl.isNullOrBlank()) return null
        return memoryCache[imageUrl]
    }

    suspend fun getOrExtractColor(context: Context, imageUrl: String?): Int? {
        if (imageUrl.isNullOrBlank()) return null
        getMemoryCachedColor(imageUrl)?.let { return it }

        // A URL that already failed returns null without another attempt.
        if (imageUrl in failedCache) return null

        return coroutineScope {
            // Concurrent callers for the same URL share a single extraction task.
            val task = inFlightMutex.withLock {
                inFlight[imageUrl] ?: async(Dispatchers.IO) {
                    try {
                        val applicationContext = context.applicationContext
                        // A stored color is copied into memoryCache and returned without taking a
                        // semaphore permit.
                        readStoredColor(applicationContext, imageUrl)?.let {
                            memoryCache[imageUrl] = it
                            return@async it
                        }

                        extractionSemaphore.withPermit {
                            val color = extractColor(applicationContext, imageUrl)
                            if (color != null) {
                                failedCache.remove(imageUrl)
                                memoryCache[imageUrl] = color
                                applicationContext
                                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                                    .edit()
                                    .putInt(imageUrl, color)
                                    .apply()
                            } else {
                                failedCache.add(imageUrl)
                            }
                            color
                        }
                    } finally {
                        inFlight.remove(imageUrl)
                    }
                }.also {
                    // Registration happens while the mutex is held, so a caller entering
                    // afterwards finds this task instead of launching a second one.
                    inFlight[imageUrl] = it
                }
            }
            task.await()
        }
    }

    private fun readStoredColor(context: Context, imageUrl: String): Int? {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        return if (preferences.contains(imageUrl)) {
            // The contains check lets a stored 0 count as a real color rather than as a missing
            // entry.
            preferences.getInt(imageUrl, 0)
        } else {
            null
        }
    }

    private suspend fun extractColor(context: Context, imageUrl: String): Int? {
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .allowHardware(false)
            .size(MAX_BITMAP_SIZE)
            .build()

        val imageLoader = Coil.imageLoader(context)
        val result = imageLoader.execute(request)
        // Error results yield null, which the caller records in failedCache.
        val successResult = result as? SuccessResult ?: return null
        val bitmap = successResult.drawable.toBitmapOrNull(MAX_BITMAP_SIZE, MAX_BITMAP_SIZE) ?: return null

        // Averaging is CPU work, so it moves from the IO dispatcher to Default.
        return withContext(Dispatchers.Default) {
            extractAverageSubjectColor(bitmap)?.toArgb()
        }
    }

    private fun Drawable.toBitmapOrNull(maxWidth: Int, maxHeight: Int): Bitmap? {
        if (this is BitmapDrawable) {
            return bitmap.scaledToFit(maxWidth, maxHeight)
        }

        // Drawables that report no intrinsic size are rendered to fill the whole 48x48 box.
        val drawableWidth = intrinsicWidth.takeIf { it > 0 } ?: maxWidth
        val drawableHeight = intrinsicHeight.takeIf { it > 0 } ?: maxHeight
        // Example: a 200x100 drawable gives min(1, 0.24, 0.48) = 0.24, so it is drawn at 48x24.
        val scale = kotlin.math.min(
            1f,
            kotlin.math.min(
                maxWidth.toFloat() / drawableWidth.toFloat(),
                maxHeight.toFloat() / drawableHeight.toFloat()
            )
        )
        // The floor of 1 keeps createBitmap off zero; a 1000x10 drawable gets scale 0.048, and its
        // height of 0.48 truncates to 0 before becoming 1.
        val scaledWidth = (drawableWidth * scale).toInt().coerceAtLeast(1)
        val scaledHeight = (drawableHeight * scale).toInt().coerceAtLeast(1)
        return try {
            val bitmap = Bitmap.createBitmap(
                scaledWidth,
                scaledHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            setBounds(0, 0, canvas.width, canvas.height)
            draw(canvas)
            bitmap
        } catch (_: Exception) {
            null
        }
    }

    private fun Bitmap.scaledToFit(maxWidth: Int, maxHeight: Int): Bitmap? {
        val scale = kotlin.math.min(
            1f,
            kotlin.math.min(maxWidth.toFloat() / width.toFloat(), maxHeight.toFloat() / height.toFloat())
        )
        val targetWidth = (width * scale).toInt().coerceAtLeast(1)
        val targetHeight = (height * scale).toInt().coerceAtLeast(1)
        // A bitmap already within bounds is returned as is, with no copy made.
        if (targetWidth == width && targetHeight == height) return this
        return try {
            Bitmap.createScaledBitmap(this, targetWidth, targetHeight, true)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Preferences file used by both the read and the write path; its keys are the raw image URLs.
     */
    private const val PREFERENCES_NAME = "artwork_color_cache_v3"
}
