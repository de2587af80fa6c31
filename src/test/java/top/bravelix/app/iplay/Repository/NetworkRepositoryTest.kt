package top.bravelix.app.iplay.Repository

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection
import top.bravelix.app.iplay.ex.domain.network.NetworkProtocol

/**
 * Auto-connect as MainActivity runs it, against a WebDAV endpoint on 127.0.0.1 that answers
 * PROPFIND with 207 and an empty listing for the right credentials and 401 otherwise.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkRepositoryTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun setUp() {
        server.createContext("/dav") { exchange ->
            val ok = exchange.requestMethod == "PROPFIND" &&
                exchange.requestHeaders.getFirst("Authorization") == Credentials.basic("user", "secret")
            // An empty listing of the folder.
            val body = """<?xml version="1.0"?><multistatus xmlns="DAV:"/>""".toByteArray()
            exchange.sendResponseHeaders(if (ok) 207 else 401, if (ok) body.size.toLong() else -1)
            if (ok) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        get<iPlayDatabase>(iPlayDatabase::class.java).close()
        stopKoin()
    }

    @Test
    fun autoConnectLogsInAndStampsTheConnection() = runBlocking {
        val dao = get<iPlayDatabase>(iPlayDatabase::class.java).networkConnectionDao()
        fun dav(name: String, password: String, auto: Boolean) = NetworkConnection(
            name = name, protocol = NetworkProtocol.WEBDAV, host = "127.0.0.1", port = server.address.port,
            username = "user", password = password, path = "/dav", autoConnect = auto,
        )
        dao.insert(dav("good", "secret", auto = true))
        dao.insert(dav("bad", "wrong", auto = true))
        dao.insert(dav("manual", "secret", auto = false))
        val repository = get<NetworkRepository>(NetworkRepository::class.java)

        val results = repository.getAutoConnectConnections().associate { it.name to repository.connect(it) }

        assertTrue(results.keys == setOf("good", "bad"))
        assertTrue(results.getValue("good").isSuccess)
        assertTrue(results.getValue("bad").isFailure)
        val stamped = repository.getAutoConnectConnections().associate { it.name to it.lastConnected }
        assertTrue(stamped.getValue("good") > 0 && stamped.getValue("bad") == 0L)
    }
}
