/*
 * Holds the saved network connections and a status for each, for the connections screen. The
 * connected state comes from the repository's connected ids. This view model overlays only
 * in-progress and failed attempts, and the two are merged so that an overlay entry wins for its
 * id. Connect and the edit calls run in viewModelScope; disconnect calls the repository directly.
 */
package top.bravelix.app.iplay.ex.ui.page.networkstreaming

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import top.bravelix.app.iplay.Repository.NetworkRepository
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection

/**
 * Code in this package builds each status with exactly one of the three fields set.
 */
data class ConnectionStatus(
    val isConnected: Boolean = false,
    val isConnecting: Boolean = false,
    val error: String? = null,
)

/**
 * Saved connections with a status each; being connected is kept by the repository, so a
 * connection auto-connected at start shows as connected here.
 */
class NetworkStreamingViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    private val repository: NetworkRepository by inject()

    /**
     * Eager sharing starts collecting when the view model is created, so the list is current
     * before any screen subscribes.
     */
    val connections: StateFlow<List<NetworkConnection>> =
        repository.connections.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Connecting or failed attempts of this screen, over the repository's connected ids. */
    private val attempts = MutableStateFlow<Map<Long, ConnectionStatus>>(emptyMap())

    /**
     * Map plus lets the right side win. Connected ids {1, 2} and attempts {2: connecting, 3:
     * error} give {1: connected, 2: connecting, 3: error}.
     */
    val connectionStatuses: StateFlow<Map<Long, ConnectionStatus>> =
        combine(repository.connectedIds, attempts) { ids, tried ->
            ids.associateWith { ConnectionStatus(isConnected = true) } + tried
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    fun connect(connection: NetworkConnection) {
        // Marked before the launch so the spinner state appears at once, not after the coroutine
        // starts.
        attempts.update { it + (connection.id to ConnectionStatus(isConnecting = true)) }
        viewModelScope.launch {
            // On failure the entry becomes the error message. On success the entry is removed, so
            // the status falls back to the repository's connected ids.
            val result = repository.connect(connection)
            attempts.update { tried ->
                result.exceptionOrNull()?.let { tried + (connection.id to ConnectionStatus(error = it.message ?: it.toString())) }
                    ?: (tried - connection.id)
            }
        }
    }

    fun disconnect(connection: NetworkConnection) {
        // Cleared first so a leftover connecting or error entry cannot mask the repository's
        // state.
        attempts.update { it - connection.id }
        repository.disconnect(connection)
    }

    fun addConnection(connection: NetworkConnection) {
        viewModelScope.launch { repository.add(connection) }
    }

    fun updateConnection(connection: NetworkConnection) {
        viewModelScope.launch { repository.update(connection) }
    }

    fun deleteConnection(connection: NetworkConnection) {
        // Dropping the overlay keeps a status for a deleted id out of the merged map.
        attempts.update { it - connection.id }
        viewModelScope.launch { repository.delete(connection) }
    }

    companion object {
        fun factory(application: Application): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = NetworkStreamingViewModel(application) as T
        }
    }
}
