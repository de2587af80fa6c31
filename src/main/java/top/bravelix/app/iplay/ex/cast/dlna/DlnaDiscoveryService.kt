package top.bravelix.app.iplay.ex.cast.dlna

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketTimeoutException

/**
 * Finds MediaRenderers: an SSDP M-SEARCH, then a GET of each LOCATION that answered. The search
 * address, port and interface are the SSDP settings, which a run points at this machine.
 */
class DlnaDiscoveryService(
    private val okHttpClient: OkHttpClient,
    private val preferences: PlayerPreferences,
    private val searchMillis: Long = 3000,
) {
    private val log by logger()

    suspend fun discover(): List<DlnaDevice> = withContext(Dispatchers.IO) {
        search().mapNotNull { location ->
            // One unreachable or foreign device must not spoil the whole scan.
            runCatching { describe(location) }
                .onFailure { log.warn("DLNA description failed: {}", location, it) }
                .getOrNull()
        }.distinctBy { it.id }
    }

    private fun search(): Set<String> {
        val searchAddress = preferences.dlnaSsdpAddress.get()
        val searchPort = preferences.dlnaSsdpPort.get()
        val message = "M-SEARCH * HTTP/1.1\r\nHOST: $searchAddress:$searchPort\r\nMAN: \"ssdp:discover\"\r\n" +
            "MX: 2\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n"
        val locations = linkedSetOf<String>()
        MulticastSocket().use { socket ->
            // A named interface carries the search; otherwise the routing table picks one.
            preferences.dlnaSsdpInterface.get().takeIf { it.isNotBlank() }
                ?.let(NetworkInterface::getByName)?.let { socket.networkInterface = it }
            val bytes = message.toByteArray()
            socket.send(DatagramPacket(bytes, bytes.size, InetAddress.getByName(searchAddress), searchPort))
            val buffer = ByteArray(8192)
            val deadline = System.currentTimeMillis() + searchMillis
            // Renderers answer within MX seconds, each by unicast to this socket.
            while (System.currentTimeMillis() < deadline) {
                socket.soTimeout = (deadline - System.currentTimeMillis()).coerceAtLeast(1).toInt()
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (e: SocketTimeoutException) {
                    break
                }
                String(packet.data, 0, packet.length).lineSequence()
                    .firstOrNull { it.startsWith("LOCATION:", ignoreCase = true) }
                    ?.substringAfter(':')?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let(locations::add)
            }
        }
        return locations
    }

    private fun describe(location: String): DlnaDevice? {
        okHttpClient.newCall(Request.Builder().url(location).build()).execute().use { response ->
            if (!response.isSuccessful) return null
            return DlnaXml.parseDeviceDescription(location, response.body.string())
        }
    }
}
