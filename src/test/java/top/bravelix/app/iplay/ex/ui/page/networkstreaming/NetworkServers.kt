/*
 * Sets up three file shares over the same temp folder for the network streaming tests: an Apache
 * FtpServer, a NanoHTTPD server handling PROPFIND and ranged GET, and an smbd process. TestShare
 * builds the folder when constructed. Each subclass starts its server during construction and
 * exposes its port and stop. All three listen only on 127.0.0.1. FTP and WebDAV accept user with
 * secret; smbd's account is root with secret.
 */
package top.bravelix.app.iplay.ex.ui.page.networkstreaming

import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import okhttp3.Credentials
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser

/** A share on 127.0.0.1 for user:secret over a temp folder holding Movies/b.mp4 and a.mp4. */
abstract class TestShare {
    /**
     * a.mp4 holds bytes 0 to 99. b.mp4 holds 3000 bytes of it * 7 truncated to a byte, so ranged
     * reads can be checked by their content.
     */
    val root: File = Files.createTempDirectory("share").toFile().apply {
        File(this, "Movies").mkdirs()
        File(this, "a.mp4").writeBytes(ByteArray(100) { it.toByte() })
        File(this, "Movies/b.mp4").writeBytes(ByteArray(3000) { (it * 7).toByte() })
    }
    abstract val port: Int
    abstract fun stop()
}

class FtpShare : TestShare() {
    /**
     * Port 0 lets the OS pick a free port. The socket is closed and the number is handed to the
     * FTP listener.
     */
    override val port = ServerSocket(0).use { it.localPort }
    private val server: FtpServer = FtpServerFactory().run {
        addListener("default", ListenerFactory().apply { port = this@FtpShare.port; serverAddress = "127.0.0.1" }.createListener())
        // The user manager saves one account whose home is the share folder.
        userManager = PropertiesUserManagerFactory().createUserManager().apply {
            save(BaseUser().apply { name = "user"; password = "secret"; homeDirectory = root.path })
        }
        createServer()
    }.apply { start() }

    override fun stop() = server.stop()
}

/** PROPFIND (Depth 0 or 1) and GET with a byte range over the folder. */
class DavShare : TestShare() {
    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            // The request body is read off by its length before answering, so it is not left in
            // the stream ahead of the next request.
            session.headers["content-length"]?.toInt()?.let { session.inputStream.readNBytes(it) }
            if (session.headers["authorization"] != Credentials.basic("user", "secret")) {
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "")
            }
            // The request path is taken under the folder: /Movies/b.mp4 maps to root/Movies/b.mp4.
            val file = File(root, session.uri)
            if (!file.exists()) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
            if (session.method == Method.PROPFIND) {
                // Depth 1 adds the folder's children; any other depth lists only the target.
                val listed = listOf(file) + if (session.headers["depth"] == "1") file.listFiles().orEmpty().toList() else emptyList()
                val xml = listed.joinToString("", "<?xml version=\"1.0\"?><d:multistatus xmlns:d=\"DAV:\">", "</d:multistatus>") {
                    // For the folder itself the relative path is empty, giving //, which the
                    // replace below turns into /. Movies gives /Movies/.
                    val href = "/" + it.relativeTo(root).invariantSeparatorsPath.replace(" ", "%20") + if (it.isDirectory) "/" else ""
                    val type = if (it.isDirectory) "<d:collection/>" else ""
                    "<d:response><d:href>${href.replace("//", "/")}</d:href><d:propstat><d:prop><d:resourcetype>$type</d:resourcetype>" +
                        "<d:getcontentlength>${it.length()}</d:getcontentlength></d:prop></d:propstat></d:response>"
                }
                return newFixedLengthResponse(MultiStatus, "application/xml", xml)
            }
            val bytes = file.readBytes()
            // Only the range start is read. bytes=1000- on b.mp4 sends bytes 1000 to 2999 of 3000,
            // and a request with no range sends everything, still as 206.
            val start = session.headers["range"]?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
            return newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "video/mp4", ByteArrayInputStream(bytes, start, bytes.size - start), (bytes.size - start).toLong())
                .apply { addHeader("Content-Range", "bytes $start-${bytes.size - 1}/${bytes.size}") }
        }
    }.apply { start() }

    override val port get() = server.listeningPort
    override fun stop() = server.stop()

    /**
     * Status object for the 207 reply, passed to newFixedLengthResponse as an IStatus.
     */
    private object MultiStatus : NanoHTTPD.Response.IStatus {
        override fun getDescription() = "207 Multi-Status"
        override fun getRequestStatus() = 207
    }
}

/**
 * Debian's samba (smbd, installed by .ci/run) on a free port, sharing the folder as "share" to
 * root:secret; its state lives in a temp folder. It runs in its own process group, which it signals
 * when it stops.
 */
class SmbShare : TestShare() {
    override val port = ServerSocket(0).use { it.localPort }
    private val state = Files.createTempDirectory("smb").toFile()
    /**
     * Every directory smbd writes to points into the temp folder. It binds only to the loopback
     * interface on the chosen port.
     */
    private val conf = File(state, "smb.conf").apply {
        writeText(
            """
            [global]
              smb ports = $port
              interfaces = 127.0.0.1
              bind interfaces only = yes
              disable netbios = yes
              server role = standalone server
              load printers = no
              printcap name = /dev/null
              pid directory = $state
              lock directory = $state
              state directory = $state
              cache directory = $state
              private dir = $state
              ncalrpc dir = $state/ncalrpc
              passdb backend = tdbsam:$state/passdb.tdb
              log file = $state/log
            [share]
              path = $root
              read only = yes
              force user = root
            """.trimIndent()
        )
    }
    private val smbd: Process

    init {
        // -s makes smbpasswd read the new password twice from stdin. A nonzero exit fails
        // construction with the tool's output.
        ProcessBuilder("smbpasswd", "-c", conf.path, "-s", "-a", "root").redirectErrorStream(true).start().apply {
            outputStream.use { it.write("secret\nsecret\n".toByteArray()) }
            check(waitFor() == 0) { inputStream.readAllBytes().decodeToString() }
        }
        smbd = ProcessBuilder("smbd", "--foreground", "-s", conf.path)
            .redirectOutput(File(state, "out")).redirectErrorStream(true).start()
        // Ready once it accepts connections.
        repeat(100) {
            // Each attempt opens and closes a TCP connection, and a refused attempt is followed by
            // a 100 ms sleep.
            if (runCatching { java.net.Socket("127.0.0.1", port).close() }.isSuccess) return@repeat
            Thread.sleep(100)
        }
    }

    override fun stop() {
        smbd.destroy()
        // Waits until the process has exited before returning.
        smbd.waitFor()
    }
}
