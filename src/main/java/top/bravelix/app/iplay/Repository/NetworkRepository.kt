package top.bravelix.app.iplay.Repository

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import top.bravelix.app.iplay.ex.database.dao.NetworkConnectionDao
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection
import top.bravelix.app.iplay.ex.domain.network.NetworkProtocol

/**
 * Saved network shares and the check that one can be reached with its credentials.
 */
class NetworkRepository(private val dao: NetworkConnectionDao) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .build()

    suspend fun getAutoConnectConnections(): List<NetworkConnection> = withContext(Dispatchers.IO) {
        dao.getAutoConnect()
    }

    /**
     * Logs in to the server; on success the connection's lastConnected is stamped.
     */
    suspend fun connect(connection: NetworkConnection): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            when (connection.protocol) {
                NetworkProtocol.WEBDAV -> checkWebDav(connection)
                NetworkProtocol.FTP -> checkFtp(connection)
                // No SMB client is on the class path: only that the server accepts a TCP
                // connection is checked.
                NetworkProtocol.SMB -> Socket().use { it.connect(InetSocketAddress(connection.host, connection.port), TIMEOUT_MS.toInt()) }
            }
            dao.updateLastConnected(connection.id, System.currentTimeMillis())
        }
    }

    private fun checkWebDav(c: NetworkConnection) {
        val scheme = if (c.port == 443) "https" else "http"
        val path = "/" + c.path.trimStart('/')
        val body = """<?xml version="1.0" encoding="utf-8"?><propfind xmlns="DAV:"><prop><resourcetype/></prop></propfind>"""
        val request = Request.Builder()
            .url("$scheme://${c.host}:${c.port}$path")
            .method("PROPFIND", body.toRequestBody())
            .header("Depth", "0")
            .apply { if (!c.isAnonymous) header("Authorization", Credentials.basic(c.username, c.password)) }
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("WebDAV server answered ${response.code} ${response.message}")
        }
    }

    private fun checkFtp(c: NetworkConnection) {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(c.host, c.port), TIMEOUT_MS.toInt())
            socket.soTimeout = TIMEOUT_MS.toInt()
            val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
            val writer = socket.getOutputStream().bufferedWriter(Charsets.UTF_8)
            fun command(line: String?): Int {
                if (line != null) writer.apply { write(line + "\r\n"); flush() }
                // A multi-line reply ends at the line with its code followed by a space.
                var reply = reader.readLine() ?: throw IOException("FTP server closed the connection")
                while (reply.length < 4 || reply[3] == '-') reply = reader.readLine() ?: throw IOException("FTP server closed the connection")
                return reply.take(3).toIntOrNull() ?: throw IOException("Bad FTP reply: $reply")
            }
            if (command(null) != 220) throw IOException("FTP server not ready")
            val user = if (c.isAnonymous) "anonymous" else c.username
            var code = command("USER $user")
            if (code == 331) code = command("PASS ${if (c.isAnonymous) "anonymous@" else c.password}")
            if (code != 230) throw IOException("FTP login failed ($code)")
            command("QUIT")
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000L
    }
}
