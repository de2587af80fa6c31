/*
 * Backs one folder level of a saved network connection, fixed at construction to a connection id
 * and path. It exposes the listing, a loading flag and an error message as state flows. Nothing
 * loads on creation: loadFiles must be called, and each call looks the connection up again before
 * listing on the IO dispatcher. Playing a file starts a local stream proxy, registers it for
 * shutdown and hands its URL to the media player.
 */
package top.bravelix.app.iplay.ex.ui.page.networkstreaming

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import top.bravelix.app.iplay.Repository.NetworkRepository
import top.bravelix.app.iplay.ex.domain.network.NetworkFile
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.proxy.ProxyLifecycleObserver
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.proxy.StreamProxy
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

/**
 * One folder level of a saved connection; a file plays through a local stream proxy.
 */
class NetworkBrowserViewModel(
    application: Application,
    private val connectionId: Long,
    private val currentPath: String,
) : AndroidViewModel(application), KoinComponent {
    /**
     * Resolved from Koin lazily, on first use.
     */
    private val repository: NetworkRepository by inject()

    private val _files = MutableStateFlow<List<NetworkFile>>(emptyList())
    val files: StateFlow<List<NetworkFile>> = _files
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    fun loadFiles() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            // Everything thrown inside is caught here, including the "Connection not found" raised
            // by error(), and its message ends up in the error flow. On failure the previous file
            // list is kept.
            runCatching {
                val connection = repository.getById(connectionId) ?: error("Connection not found")
                withContext(Dispatchers.IO) { repository.listFiles(connection, currentPath) }
            }.onSuccess { _files.value = it }
                .onFailure { _error.value = it.message ?: it.toString() }
            // Reached after success or failure alike, because runCatching does not rethrow.
            _isLoading.value = false
        }
    }

    fun playVideo(file: NetworkFile) {
        viewModelScope.launch {
            // If the connection no longer exists, the tap does nothing and no error is set.
            val connection = repository.getById(connectionId) ?: return@launch
            val proxy = StreamProxy(repository, connection, file.path)
            // Starting binds a socket, so it runs on IO. proxy.url reads the listening port, which
            // is only known after start, so this must come before url is read.
            withContext(Dispatchers.IO) { proxy.start() }
            // Registered so it is stopped when the main activity is destroyed; nothing else here
            // stops it.
            ProxyLifecycleObserver.register(proxy)
            MediaUtils.playFile(proxy.url, getApplication(), "network_stream")
        }
    }

    companion object {
        /**
         * A factory is needed because the constructor takes a connection id and path. It ignores
         * modelClass and always builds this type, hence the unchecked cast.
         */
        fun factory(application: Application, connectionId: Long, currentPath: String): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    NetworkBrowserViewModel(application, connectionId, currentPath) as T
            }
    }
}
