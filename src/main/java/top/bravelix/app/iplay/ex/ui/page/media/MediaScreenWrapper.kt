/*
 * Two entry points to MediaScreenContent. The first passes the caller's navigation callbacks
 * straight through. The second builds the callbacks from the INavigator found in Bean, pushing
 * page ids with string-keyed argument maps.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.runtime.Composable

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.bean.INavigator
import top.bravelix.app.iplay.module.Bean

/**
 * Shows MediaScreenContent with the given navigation callbacks
 */
@Composable
fun MediaScreenWrapper(
    mediaId: String,
    title: String,
    onNavigateBack: () -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    onNavigateToActor: (String, String) -> Unit,
    onNavigateToMedia: (String, String) -> Unit
) = MediaScreenContent(
    mediaId,
    title,
    onNavigateBack,
    onNavigateToPlayer,
    onNavigateToActor,
    onNavigateToMedia
)

/**
 * Shows MediaScreenContent, navigating through the registered INavigator
 */
@Composable
fun MediaScreenStandalone(
    mediaId: String,
    title: String
) {
    // Looked up each time this composable body runs, since nothing remembers it.
    val navigator: INavigator = Bean.XGET(INavigator::class.java)
    // Back pops the page; the player, actor and media callbacks push pages with the id, adding the
    // name or title where the target takes one.
    MediaScreenContent(
        mediaId,
        title,
        { navigator?.popPage() },
        { playerId -> navigator?.pushPage(R.id.playerPage, hashMapOf("id" to playerId)) },
        { actorId, actorName ->
            navigator?.pushPage(R.id.picturePage, hashMapOf(
                "id" to actorId,
                "name" to actorName
            ))
        },
        { newMediaId, newTitle ->
            navigator?.pushPage(R.id.composeMediaPage, hashMapOf(
                "id" to newMediaId,
                "title" to newTitle
            ))
        }
    )
}
