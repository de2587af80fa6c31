package top.bravelix.app.iplay.ex.domain.network

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved share; the domain class is the Room row itself (table network_connections).
 * The password is kept as plain text.
 */
@Entity(tableName = "network_connections")
data class NetworkConnection(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val protocol: NetworkProtocol,
    val host: String,
    val port: Int = protocol.defaultPort,
    val username: String = "",
    val password: String = "",
    val path: String = "/",
    val isAnonymous: Boolean = false,
    val lastConnected: Long = 0,
    val autoConnect: Boolean = false,
)
