/*
 * Lists the files at one path of a saved network connection and lets the user open folders or play
 * videos. Content gets a NetworkBrowserViewModel for this connection and path, collects its files,
 * loading and error flows, and starts loadFiles when the screen enters composition. Opening a
 * folder pushes a new NetworkBrowserScreen with that folder's path onto the shared back stack, so
 * each directory level is its own entry with its own view model, and both back paths pop it.
 */
package top.bravelix.app.iplay.ex.ui.page.networkstreaming

import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.components.BrowserTopBar
import top.bravelix.app.iplay.ex.ui.page.preferences.PreferencesScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/**
 * Serializable so the back stack can hold this destination as data; currentPath starts at the root
 * "/" unless a folder path is passed.
 */
@Serializable
data class NetworkBrowserScreen(
    val connectionId: Long,
    val connectionName: String,
    val currentPath: String = "/",
): Screen {
    @Composable
    override fun Content() {
        val context = LocalBackStack.current
        val appContext = LocalContext.current
        // The key joins connection id and path, so each pushed folder gets its own view model
        // rather than reusing the parent's; for example id 3 at "/movies" gives
        // "NetworkBrowser_3_/movies".
        val viewModel = viewModel<NetworkBrowserViewModel>(
            key = "NetworkBrowser_${connectionId}_${currentPath}",
            factory = NetworkBrowserViewModel.factory(
                appContext.applicationContext as Application,
                connectionId,
                currentPath)
        )

        val files by viewModel.files.collectAsState()
        val loading by viewModel.isLoading.collectAsState()
        val error by viewModel.error.collectAsState()
        val selectedVideo = remember { mutableStateOf(false) }

        // 初始化加载文件
        LaunchedEffect(connectionId, currentPath) {
            // The keys stay fixed for one screen instance, so this loads once each time the entry
            // enters composition; onRefresh calls loadFiles again by hand.
            viewModel.loadFiles()
        }

        // 添加返回键监听，返回上一页
        BackHandler {
            // removeLastOrNull returns null instead of throwing when the stack is already empty.
            context.removeLastOrNull()
        }

        // The loading indicator is passed only while loading with an empty list, so a refresh
        // keeps the files already shown on screen.
        Scaffold(
            topBar = {
                BrowserTopBar(
                    title = connectionName,
                    selectionMode = false,
                    selectedCount = 0,
                    totalCount = files.size,
                    onCancelSelection = {},
                    onBack = { context.removeLastOrNull() },
                    onMore = { context.add(PreferencesScreen) }
                )
            }
        ) { padding ->
            NetworkBrowserContent(
                files = files,
                onFolderClick = { folder ->
                    context.add(
                        NetworkBrowserScreen(
                            connectionId = connectionId,
                            connectionName = connectionName,
                            currentPath = folder.path
                        )
                    )
                },
                onVideoClick = { video ->
                    viewModel.playVideo(video)
                },
                loading = loading && files.isEmpty(),
                error = error,
                selectedVideo = selectedVideo,
                onRefresh = { viewModel.loadFiles() },
                connectionId = connectionId,
                connectionName = connectionName,
                modifier = Modifier.padding(padding)
            )
        }
    }
}
