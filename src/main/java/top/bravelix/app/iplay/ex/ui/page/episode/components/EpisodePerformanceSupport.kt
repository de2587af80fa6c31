package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import top.bravelix.app.iplay.ex.di.logger

/**
 * A callback kept across recompositions, so cards given it are not recomposed for a new lambda.
 */
@Stable
class StableCallback<T>(private val callback: (T) -> Unit) {
    operator fun invoke(value: T) = callback(value)
}

/**
 * What an episode image is loaded from; equal values let Compose skip the image.
 */
@Immutable
data class OptimizedImageState(
    val imageUrl: String?,
    val headerKey: String?,
    val quality: Int,
)

/**
 * Counts recompositions per component, logged at debug level (TrackRecomposition calls it only
 * then).
 */
object EpisodePerformanceMonitor {
    private val log by logger()
    private val counts = ConcurrentHashMap<String, AtomicLong>()

    fun trackRecomposition(componentName: String) {
        val count = counts.getOrPut(componentName) { AtomicLong() }.incrementAndGet()
        log.debug("{} recomposed {} times", componentName, count)
    }
}
