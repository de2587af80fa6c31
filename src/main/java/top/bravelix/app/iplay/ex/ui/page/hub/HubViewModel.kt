/*
 * Supplies the hub screen's list of navigable pages as a read-only state flow. The list is fixed:
 * the init block builds five entries, each pairing a title string resource, a Fluent icon and a
 * destination screen, and publishes them once during construction. The companion factory lets a
 * view model provider create instances with the application passed in.
 */
package top.bravelix.app.iplay.ex.ui.page.hub

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.microsoft.fluent.mobile.icons.R as FluentR

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.page.filesystem.FileSystemBrowserRootScreen
import top.bravelix.app.iplay.ex.ui.page.folderlist.FolderListScreen
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.NetworkStreamingScreen
import top.bravelix.app.iplay.ex.ui.page.playlist.PlaylistScreen
import top.bravelix.app.iplay.ex.ui.page.recentlyplayed.RecentlyPlayedScreen

class HubViewModel(
    application: Application
) : AndroidViewModel(application) {
    /**
     * Must be declared above the init block, because Kotlin runs property initializers and init
     * blocks in source order and init writes to this flow.
     */
    private val _uiState = MutableStateFlow(HubUiState(listOf()))
    val uiState = _uiState.asStateFlow()
    
    fun refresh() {
    }
    
    companion object {
        fun factory(application: Application): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                   HubViewModel(
                       application = application,
                   )
                }
            }
        }
    }
    
    /**
     * The order of entries here is their order in the published list.
     */
    init {
        val uiState = HubUiState(
            pages = listOf(
                PageItem(R.string.page_title_recent_played, FluentR.drawable.ic_fluent_history_24_filled, RecentlyPlayedScreen),
                PageItem(R.string.page_title_network, FluentR.drawable.ic_fluent_stream_24_filled, NetworkStreamingScreen),
                PageItem(R.string.page_title_folders, FluentR.drawable.ic_fluent_folder_24_filled, FolderListScreen),
                PageItem(R.string.page_title_local_files, FluentR.drawable.ic_fluent_storage_24_filled, FileSystemBrowserRootScreen),
                PageItem(R.string.page_title_playlists, FluentR.drawable.ic_fluent_line_style_24_regular, PlaylistScreen),
            )
        )
        _uiState.value = uiState
    }
}
