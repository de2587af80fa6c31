package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

/**
 * Memory management utilities for Home screen components.
 * 
 * Provides utilities for efficient memory usage and resource management
 * in Compose components like the Home screen components.
 */
object MemoryManagement {
    
    /**
     * Runs [onDispose] when this composable leaves the composition.
     */
    @Composable
    fun ResourceCleanup(
        onDispose: () -> Unit
    ) {
        // Keyed on Unit, so the effect is set up once and the onDispose lambda from the first
        // composition is the one that runs.
        DisposableEffect(Unit) {
            onDispose {
                onDispose()
            }
        }
    }
    
    /**
     * Returns a state that takes on [value] only after [delayMillis] without further changes.
     */
    @Composable
    fun <T> rememberDebouncedState(
        value: T,
        delayMillis: Long = 300L
    ): State<T> {
        // Starts at the first value, so the initial value shows up right away.
        val state = remember { mutableStateOf(value) }
        
        // A new value cancels the pending coroutine and restarts the delay, so only a value that
        // holds for delayMillis gets published.
        LaunchedEffect(value) {
            delay(delayMillis)
            state.value = value
        }
        
        return state
    }
    
    /**
     * Returns a function that invokes [function] at most once per [intervalMillis].
     */
    @Composable
    fun rememberThrottledFunction(
        function: () -> Unit,
        intervalMillis: Long = 1000L
    ): () -> Unit {
        val lastInvocation = remember { mutableStateOf(0L) }
        
        return remember {
            {
                val now = System.currentTimeMillis()
                // lastInvocation starts at 0, so the first call runs. With 1000 ms, calls at t and
                // t+999 run once; t+1000 runs again. Skipped calls are dropped, not deferred.
                if (now - lastInvocation.value >= intervalMillis) {
                    lastInvocation.value = now
                    function()
                }
            }
        }
    }
}
