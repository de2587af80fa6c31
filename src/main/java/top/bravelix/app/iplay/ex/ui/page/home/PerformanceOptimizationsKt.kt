/*
 * Supplies Compose helpers that wrap media lists in stable models and forward lifecycle events to
 * callbacks. The two remember helpers rebuild their mapped lists only when the input list changes
 * by equality, so recompositions with an equal list reuse the same result. LifecycleAwareEffect
 * attaches an observer to the current lifecycle owner and removes it when it leaves the
 * composition.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.model.MediaModel

/**
 * Helper composables for stable media list handling
 */
@Composable
fun rememberStableMediaList(medias: List<MediaModel>): List<StableMediaModel> {
    return remember(medias) {
        medias.map { StableMediaModel.from(it) }
    }
}

/**
 * Helper composables for stable album media list handling
 */
@Composable
fun rememberStableAlbumCollections(
    collections: List<EmbyModel.EmbyAlbumMediaModel<MediaModel>>
): List<StableAlbumCollection> {
    return remember(collections) {
        collections.map { StableAlbumCollection.from(it) }
    }
}

/**
 * Invokes the callbacks on lifecycle start, stop and destroy events
 */
@Composable
fun LifecycleAwareEffect(
    onStart: () -> Unit = {},
    onStop: () -> Unit = {},
    onDestroy: () -> Unit = {}
) {
    // The effect is keyed on this owner, so a new owner disposes the old observer and registers a
    // new one.
    val lifecycleOwner = LocalLifecycleOwner.current
    
    DisposableEffect(lifecycleOwner) {
        // The callbacks are the ones captured when the effect last started, because a
        // recomposition with new lambdas does not restart it.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> onStart()
                Lifecycle.Event.ON_STOP -> onStop()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops callbacks from firing after the composable leaves
        // the composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
