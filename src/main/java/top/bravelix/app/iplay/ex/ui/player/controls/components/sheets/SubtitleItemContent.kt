/*
 * Renders one row of a subtitle search result list as a card whose download button calls
 * downloadSubtitle with the shared states. One downloadingSubtitleUrlState is shared by all rows,
 * so a download in progress disables every card and shows loading only on the card with the
 * matching url.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import top.bravelix.app.iplay.ex.domain.subtitle.SubdlSubtitle
import top.bravelix.app.iplay.ex.domain.subtitle.repository.SubdlRepository
import top.bravelix.app.iplay.ex.ui.player.PlayerViewModel

class SubtitleItemContent(
    private val items: List<SubdlSubtitle>,
    private val scope: CoroutineScope,
    private val viewModel: PlayerViewModel,
    private val repository: SubdlRepository,
    private val apiKeyState: State<String>,
    private val downloadingSubtitleUrlState: MutableState<String?>,
    private val errorMessageState: MutableState<String?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Indexing throws if index is outside items, so the index must come from this same list.
        val subtitle = items[index]
        // The click handler is only rebuilt when one of its inputs changes
        val onDownloadClick = remember(scope, viewModel, repository, apiKeyState, subtitle) {
            {
                downloadSubtitle(
                    scope = scope,
                    viewModel = viewModel,
                    repository = repository,
                    downloadingSubtitleUrlState = downloadingSubtitleUrlState,
                    errorMessageState = errorMessageState,
                    apiKeyState = apiKeyState,
                    subtitle = subtitle
                )
            }
        }
        // For example, while url A downloads, card A shows loading and every card, A included, is
        // disabled. When the state returns to null, all cards are enabled again.
        SubtitleResultCard(
            subtitle = subtitle,
            isLoading = downloadingSubtitleUrlState.value == subtitle.url,
            onDownloadClick = onDownloadClick,
            enabled = downloadingSubtitleUrlState.value == null
        )
    }
}
