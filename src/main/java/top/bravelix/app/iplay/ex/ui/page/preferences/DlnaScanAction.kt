/*
 * Wraps a DlnaPlaybackManager so that invoking this object like a suspend function starts a nearby
 * device scan.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import kotlinx.coroutines.CoroutineScope
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackManager

internal class DlnaScanAction(
    private val dlnaPlaybackManager: DlnaPlaybackManager,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        dlnaPlaybackManager.scan()
    }
}
