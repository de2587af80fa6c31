/*
 * Shows a long toast with the captured exception's message. It is shaped to fit where a suspend
 * lambda taking a CoroutineScope is expected.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class TakeSnapshotFailureLambda(
    private val context: Context,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(context, "Failed to save snapshot: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
