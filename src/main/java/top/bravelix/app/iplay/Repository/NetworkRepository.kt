package top.bravelix.app.iplay.Repository

import android.net.Uri
import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.session.Session
import com.hierynomus.smbj.share.DiskShare
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import java.time.Duration
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import org.w3c.dom.Element
import org.xml.sax.InputSource
import top.bravelix.app.iplay.ex.database.dao.NetworkConnectionDao
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection
import top.bravelix.app.iplay.ex.domain.network.NetworkFile
import top.bravelix.app.iplay.ex.domain.network.NetworkProtocol

/**
 * Saved network shares: logging in, listing a folder and reading a file over SMB (smbj),
 * FTP (commons-net) or WebDAV (PROPFIND and ranged GET over OkHttp).
 */
class NetworkRepository(private val dao: NetworkConnectionDao) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .build()

    /** Ids of the connections logged in to in this run (by hand or by auto-connect at start). */
    private val _connectedIds = MutableStateFlow<Set<Long>>(emptySet())
    val connectedIds: StateFlow<Set<Long>> = _connectedIds

    val connections: Flow<List<NetworkConnection>> = dao.observeAll()

    suspend fun getById(id: Long): NetworkConnection? = connections.first().firstOrNull { it.id == id }

    suspend fun add(connection: NetworkConnection): Long = dao.insert(connection)

    suspend fun update(connection: NetworkConnection) = dao.update(connection)

    suspend fun delete(connection: NetworkConnection) {
        disconnect(connection)
        dao.delete(connection)
    }

    fun disconnect(connection: NetworkConnection) {
        _connectedIds.update { it - connection.id }
    }

    suspend fun getAutoConnectConnections(): List<NetworkConnection> = withContext(Dispatchers.IO) {
        dao.getAutoConnect()
    }

    /**
     * Logs in to the server and lists the connection's folder; on success the connection's
     * lastConnected is stamped and it counts as connected.
     */
    suspend fun connect(connection: NetworkConnection): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            listFiles(connection, connection.path)
            dao.updateLastConnected(connection.id, System.currentTimeMillis())
            _connectedIds.update { it + connection.id }
            Unit
        }
    }

    /** The folders and files in path, folders first. */
    fun listFiles(c: NetworkConnection, path: String): List<NetworkFile> = when (c.protocol) {
        NetworkProtocol.WEBDAV -> listWebDav(c, path)
        NetworkProtocol.FTP -> ftp(c) { ftp ->
            val entries = ftp.listFiles(path) ?: throw IOException("FTP list failed: ${ftp.replyString}")
            if (!FTPReply.isPositiveCompletion(ftp.replyCode)) throw IOException("FTP list failed: ${ftp.replyString}")
            entries.filter { it.name != "." && it.name != ".." }
                .map { NetworkFile(it.name, child(path, it.name), it.isDirectory, it.size) }
        }
        NetworkProtocol.SMB -> smb(c, path) { share, dir ->
            share.list(dir).filter { it.fileName != "." && it.fileName != ".." }.map {
                val isDir = it.fileAttributes and FileAttributes.FILE_ATTRIBUTE_DIRECTORY.value != 0L
                NetworkFile(it.fileName, child(path, it.fileName), isDir, it.endOfFile)
            }
        }
    }.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))

    /** The size of a file and a stream of it from offset; closing the stream ends the session. */
    fun openFile(c: NetworkConnection, path: String, offset: Long): Pair<Long, InputStream> = when (c.protocol) {
        NetworkProtocol.WEBDAV -> {
            val response = client.newCall(
                davRequest(c, path).header("Range", "bytes=$offset-").get().build()
            ).execute()
            if (!response.isSuccessful) {
                response.close()
                throw IOException("WebDAV server answered ${response.code} ${response.message}")
            }
            val body = response.body
            // A server that ignores Range answers 200 with the whole file.
            val stream = body.byteStream().apply {
                if (response.code == 200) {
                    try {
                        skipNBytes(offset)
                    } catch (e: Exception) {
                        response.close()
                        throw e
                    }
                }
            }
            val total = response.header("Content-Range")?.substringAfter('/')?.toLongOrNull()
                ?: (body.contentLength() + if (response.code == 206) offset else 0)
            total to stream
        }
        NetworkProtocol.FTP -> {
            val ftp = ftpLogin(c)
            try {
                val size = ftp.mlistFile(path)?.size ?: ftp.listFiles(path).firstOrNull()?.size
                    ?: throw IOException("FTP file not found: $path")
                ftp.restartOffset = offset
                val raw = ftp.retrieveFileStream(path) ?: throw IOException("FTP read failed: ${ftp.replyString}")
                size to object : FilterInputStream(raw) {
                    override fun close() {
                        super.close()
                        runCatching { ftp.completePendingCommand() }
                        runCatching { ftp.logout(); ftp.disconnect() }
                    }
                }
            } catch (e: Exception) {
                runCatching { ftp.disconnect() }
                throw e
            }
        }
        NetworkProtocol.SMB -> {
            val smbClient = SMBClient()
            try {
                val session = smbSession(smbClient, c)
                val (share, name) = smbShare(session, c, path)
                val file = share.openFile(
                    name, EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL,
                    SMB2CreateDisposition.FILE_OPEN, null
                )
                file.fileInformation.standardInformation.endOfFile to object : InputStream() {
                    private var position = offset
                    override fun read(): Int {
                        val one = ByteArray(1)
                        return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xff
                    }

                    override fun read(b: ByteArray, off: Int, len: Int): Int {
                        val n = file.read(b, position, off, len)
                        if (n > 0) position += n
                        return if (n <= 0) -1 else n
                    }

                    private var closed = false

                    // The stream proxy closes a finished stream twice; the share is gone after the first.
                    override fun close() {
                        if (closed) return
                        closed = true
                        file.close()
                        smbClient.close()
                    }
                }
            } catch (e: Exception) {
                smbClient.close()
                throw e
            }
        }
    }

    private fun child(path: String, name: String) = path.trimEnd('/') + "/" + name

    private fun davRequest(c: NetworkConnection, path: String): Request.Builder {
        val scheme = if (c.port == 443) "https" else "http"
        val segments = path.split('/').filter { it.isNotEmpty() }.joinToString("/") { Uri.encode(it) }
        return Request.Builder()
            .url("$scheme://${c.host}:${c.port}/$segments")
            .apply { if (!c.isAnonymous) header("Authorization", Credentials.basic(c.username, c.password)) }
    }

    private fun listWebDav(c: NetworkConnection, path: String): List<NetworkFile> {
        val body = """<?xml version="1.0" encoding="utf-8"?><propfind xmlns="DAV:"><prop><resourcetype/><getcontentlength/></prop></propfind>"""
        val request = davRequest(c, path)
            .method("PROPFIND", body.toRequestBody())
            .header("Depth", "1")
            .build()
        val xml = client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("WebDAV server answered ${response.code} ${response.message}")
            response.body.string()
        }
        val document = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }
            .parse(InputSource(StringReader(xml)))
        val responses = document.getElementsByTagNameNS("DAV:", "response")
        val self = path.trimEnd('/')
        return (0 until responses.length).mapNotNull { i ->
            val item = responses.item(i) as Element
            fun text(tag: String) = item.getElementsByTagNameNS("DAV:", tag).item(0)?.textContent?.trim()
            val href = (Uri.parse(text("href") ?: return@mapNotNull null).path ?: "").trimEnd('/')
            // The answer lists the folder itself too.
            if (href == self || href.isEmpty()) return@mapNotNull null
            val isDir = item.getElementsByTagNameNS("DAV:", "collection").length > 0
            val name = href.substringAfterLast('/')
            NetworkFile(name, child(path, name), isDir, text("getcontentlength")?.toLongOrNull() ?: 0)
        }
    }

    private fun ftpLogin(c: NetworkConnection): FTPClient {
        val ftp = FTPClient().apply {
            connectTimeout = TIMEOUT_MS.toInt()
            setDataTimeout(Duration.ofMillis(TIMEOUT_MS))
        }
        try {
            ftp.connect(c.host, c.port)
            if (!FTPReply.isPositiveCompletion(ftp.replyCode)) throw IOException("FTP server not ready")
            ftp.soTimeout = TIMEOUT_MS.toInt()
            val user = if (c.isAnonymous) "anonymous" else c.username
            if (!ftp.login(user, if (c.isAnonymous) "anonymous@" else c.password)) {
                throw IOException("FTP login failed (${ftp.replyCode})")
            }
            ftp.enterLocalPassiveMode()
            ftp.setFileType(FTP.BINARY_FILE_TYPE)
            return ftp
        } catch (e: Exception) {
            runCatching { ftp.disconnect() }
            throw e
        }
    }

    private fun <T> ftp(c: NetworkConnection, block: (FTPClient) -> T): T {
        val ftp = ftpLogin(c)
        try {
            return block(ftp)
        } finally {
            runCatching { ftp.logout() }
            runCatching { ftp.disconnect() }
        }
    }

    private fun smbSession(smbClient: SMBClient, c: NetworkConnection): Session {
        val auth = if (c.isAnonymous) AuthenticationContext.anonymous()
        else AuthenticationContext(c.username, c.password.toCharArray(), null)
        return smbClient.connect(c.host, c.port).authenticate(auth)
    }

    /** The share is the first segment of the connection's path; the rest is inside it. */
    private fun smbShare(session: Session, c: NetworkConnection, path: String): Pair<DiskShare, String> {
        val shareName = c.path.trim('/').substringBefore('/')
        val inShare = path.trim('/').removePrefix(shareName).trim('/')
        return (session.connectShare(shareName) as DiskShare) to inShare.replace('/', '\\')
    }

    private fun <T> smb(c: NetworkConnection, path: String, block: (DiskShare, String) -> T): T =
        SMBClient().use { smbClient ->
            val (share, inShare) = smbShare(smbSession(smbClient, c), c, path)
            share.use { block(it, inShare) }
        }

    private companion object {
        const val TIMEOUT_MS = 10_000L
    }
}
