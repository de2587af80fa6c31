/*
 * Runs a suspend block on the IO or Main dispatcher and suspends the caller until it finishes.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CoroutineOptimizations {
    suspend fun <T> executeOnIO(block: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            block()
        }
    }

    /**
     * The block returns Unit, so any value it produces must reach the caller through captured
     * state.
     */
    suspend fun executeOnMain(block: suspend () -> Unit) {
        withContext(Dispatchers.Main) {
            block()
        }
    }
}
