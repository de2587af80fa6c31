/*
 * Advertises a UPnP MediaRenderer over SSDP. start() opens one multicast socket per selected
 * network interface and joins the SSDP group on each. Each socket then gets its own receive loop
 * on the cached pool, which answers M-SEARCH requests with unicast replies. Alive NOTIFY messages
 * go out once at start and then every 30 seconds from the single scheduled thread, and stop()
 * sends byebye before closing the sockets. The static group, port and interface settings are read
 * each time they are used, so a change takes effect on the next start.
 */
package top.bravelix.app.icast.dlna;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.bravelix.app.icast.CastStatusStore;

public final class DlnaSsdpServer implements AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger(DlnaSsdpServer.class);
    // The group, port and interface are settings (CastRendererService sets them before a start);
    // a blank interface means every LAN interface, a named one is used as it is, loopback included.
    public static volatile String ssdpAddress = "239.255.255.250";
    public static volatile int ssdpPort = 1900;
    public static volatile String ssdpInterface = "";

    private final String uuid;
    private final String location;
    private final String serverName;
    /**
     * Runs one blocking receive loop per binding; each thread stays in receive() until its socket
     * is closed.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService notifier = Executors.newSingleThreadScheduledExecutor();
    /**
     * Copy-on-write so notify() on the scheduler thread and stop() on the caller's thread can
     * iterate while another thread clears the list.
     */
    private final CopyOnWriteArrayList<SocketBinding> bindings = new CopyOnWriteArrayList<>();
    /**
     * Read by the receive loops, and by stop() to decide whether a byebye is owed.
     */
    private volatile boolean running;
    /**
     * Kept so stop() can cancel the periodic alive task before the sockets it sends through are
     * closed.
     */
    private volatile ScheduledFuture<?> aliveTask;

    public DlnaSsdpServer(String uuid, String location, String serverName) {
        this.uuid = uuid;
        this.location = location;
        this.serverName = serverName;
    }

    /**
     * Calls stop() first so a repeated start does not leave old sockets or a second alive task
     * running. running is set before any loop starts, otherwise the loops would exit at once. An
     * interface that fails to join is logged and skipped; the method throws only when none
     * succeed. A failed initial notify is logged so the periodic task is still scheduled.
     */
    public void start() throws Exception {
        stop();
        running = true;
        List<NetworkInterface> networkInterfaces = localMulticastInterfaces();
        if (networkInterfaces.isEmpty()) {
            throw new IllegalStateException("No multicast-capable LAN interface is available");
        }
        for (NetworkInterface ni : networkInterfaces) {
            try {
                bindings.add(openBinding(ni));
                CastStatusStore.appendLog("SSDP", "Joined " + ni.getName() + " " + addresses(ni));
            } catch (Exception e) {
                CastStatusStore.appendLog("SSDP", "Join failed on " + ni.getName() + ": " + e.getMessage());
            }
        }
        if (bindings.isEmpty()) {
            throw new IllegalStateException("Failed to join SSDP multicast on every LAN interface");
        }
        for (SocketBinding binding : bindings) {
            executor.execute(() -> receiveLoop(binding));
        }
        try {
            notify(true);
        } catch (Exception e) {
            log.warn("Initial SSDP alive notify failed", e);
            CastStatusStore.appendLog("SSDP", "Initial alive notify failed: " + describe(e));
        }
        // A 30 second period against the max-age of 66 means a listener's cached entry (66 s)
        // outlasts two periods (60 s), so one lost alive does not expire the device.
        aliveTask = notifier.scheduleAtFixedRate(() -> {
            try {
                notify(true);
            } catch (Exception e) {
                CastStatusStore.appendLog("SSDP", "Alive notify failed: " + describe(e));
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    /**
     * The byebye goes out while the sockets are still open, because notify() sends through the
     * bindings. running is cleared before the sockets close, so the exception a blocked receive()
     * then throws is not logged as a failure. cancel(false) lets a notify already in progress
     * finish.
     */
    public void stop() {
        if (running) {
            try {
                notify(false);
            } catch (Exception ignored) {
            }
        }
        running = false;
        if (aliveTask != null) {
            aliveTask.cancel(false);
            aliveTask = null;
        }
        for (SocketBinding binding : bindings) {
            binding.socket().close();
        }
        bindings.clear();
    }

    /**
     * The socket is created unbound so SO_REUSEADDR can be set before bind. Several bindings, one
     * per interface, all bind the same wildcard port. setLoopbackMode takes a "disable" flag, so
     * false leaves local loopback on. On any failure the half-configured socket is closed before
     * rethrowing.
     */
    private SocketBinding openBinding(NetworkInterface ni) throws Exception {
        MulticastSocket socket = new MulticastSocket(null);
        try {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(ssdpPort));
            socket.setNetworkInterface(ni);
            socket.setLoopbackMode(false);
            socket.setTimeToLive(2);
            socket.joinGroup(
                    new InetSocketAddress(InetAddress.getByName(ssdpAddress), ssdpPort),
                    ni
            );
        } catch (Exception e) {
            socket.close();
            throw e;
        }
        return new SocketBinding(socket, ni);
    }

    /**
     * One 8192-byte buffer is reused for every packet, which works because the text is decoded
     * before the next receive; longer datagrams are truncated. Datagrams without M-SEARCH anywhere
     * in them, such as NOTIFYs from other devices, are ignored.
     */
    private void receiveLoop(SocketBinding binding) {
        byte[] bytes = new byte[8192];
        while (running && !binding.socket().isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
                binding.socket().receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!text.toUpperCase(Locale.ROOT).contains("M-SEARCH")) {
                    continue;
                }
                String requestedSt = header(text, "ST");
                CastStatusStore.appendLog(
                        "SSDP",
                        "M-SEARCH " + requestedSt + " from " + packet.getAddress().getHostAddress()
                                + " on " + binding.networkInterface().getName()
                );
                for (Target target : targets()) {
                    // A missing ST (null) or ssdp:all matches all six targets; any other value
                    // matches by case-insensitive equality. For example, ST
                    // urn:schemas-upnp-org:service:AVTransport:1 yields one reply, ssdp:all yields
                    // six, and each reply is sent to the requester's address and port.
                    if (!"ssdp:all".equalsIgnoreCase(requestedSt)
                            && requestedSt != null
                            && !target.st().equalsIgnoreCase(requestedSt)) {
                        continue;
                    }
                    send(binding.socket(), response(target), packet.getAddress(), packet.getPort());
                }
            } catch (Exception e) {
                // After stop() closes the socket, receive() throws; that exception is expected and
                // not logged.
                if (running) {
                    log.warn("SSDP receive failed", e);
                    CastStatusStore.appendLog(
                            "SSDP",
                            "Receive failed on " + binding.networkInterface().getName() + ": " + describe(e)
                    );
                }
            }
        }
    }

    /**
     * Sends one datagram per target per binding, so six targets over two interfaces make twelve. A
     * send failure aborts the rest of the round and propagates to the caller. Text blocks
     * normalise line ends to \n, so each \r gives CRLF, and the lone \r line is the blank line
     * that ends the headers.
     */
    private void notify(boolean alive) throws Exception {
        String nts = alive ? "ssdp:alive" : "ssdp:byebye";
        for (Target target : targets()) {
            String message = """
                    NOTIFY * HTTP/1.1\r
                    HOST: %s:%d\r
                    CACHE-CONTROL: max-age=66\r
                    LOCATION: %s\r
                    NT: %s\r
                    NTS: %s\r
                    SERVER: %s\r
                    USN: %s\r
                    \r
                    """.formatted(ssdpAddress, ssdpPort, location, target.st(), nts, serverName, target.usn());
            for (SocketBinding binding : bindings) {
                send(
                        binding.socket(),
                        message,
                        InetAddress.getByName(ssdpAddress),
                        ssdpPort
                );
            }
        }
        CastStatusStore.appendLog("SSDP", alive ? "Sent ssdp:alive" : "Sent ssdp:byebye");
    }

    /**
     * Uses the same CRLF framing as NOTIFY; EXT is sent with an empty value, and the target's ST
     * is echoed as ST.
     */
    private String response(Target target) {
        return """
                HTTP/1.1 200 OK\r
                CACHE-CONTROL: max-age=66\r
                EXT:\r
                LOCATION: %s\r
                SERVER: %s\r
                ST: %s\r
                USN: %s\r
                \r
                """.formatted(location, serverName, target.st(), target.usn());
    }

    private void send(MulticastSocket socket, String message, InetAddress address, int port) throws Exception {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, address, port));
    }

    /**
     * Rebuilt on every call: the root device, the bare device uuid, the device type and three
     * services. Each USN is the uuid joined to the type with "::", except the uuid target, whose
     * USN equals its ST.
     */
    private List<Target> targets() {
        var values = new ArrayList<Target>();
        values.add(new Target("upnp:rootdevice", "uuid:" + uuid + "::upnp:rootdevice"));
        values.add(new Target("uuid:" + uuid, "uuid:" + uuid));
        values.add(new Target(
                "urn:schemas-upnp-org:device:MediaRenderer:1",
                "uuid:" + uuid + "::urn:schemas-upnp-org:device:MediaRenderer:1"
        ));
        values.add(new Target(
                "urn:schemas-upnp-org:service:AVTransport:1",
                "uuid:" + uuid + "::urn:schemas-upnp-org:service:AVTransport:1"
        ));
        values.add(new Target(
                "urn:schemas-upnp-org:service:RenderingControl:1",
                "uuid:" + uuid + "::urn:schemas-upnp-org:service:RenderingControl:1"
        ));
        values.add(new Target(
                "urn:schemas-upnp-org:service:ConnectionManager:1",
                "uuid:" + uuid + "::urn:schemas-upnp-org:service:ConnectionManager:1"
        ));
        return values;
    }

    private static String header(String request, String name) {
        for (String line : request.split("\n")) {
            int index = line.indexOf(':');
            if (index > 0 && line.substring(0, index).trim().equalsIgnoreCase(name)) {
                return line.substring(index + 1).trim();
            }
        }
        return null;
    }

    /**
     * Returns the first usable address of the first interface in enumeration order, or null when
     * there is none.
     */
    public static InetAddress preferredLocalIpv4Address() {
        for (NetworkInterface ni : localMulticastInterfaces()) {
            var addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (isUsableIpv4(address)) {
                    return address;
                }
            }
        }
        return null;
    }

    /**
     * A named interface is returned if it exists and is up, with no loopback, multicast or address
     * checks. A missing or down one gives an empty list. Exceptions are swallowed, leaving an
     * empty or partial list, which start() turns into an IllegalStateException.
     */
    public static List<NetworkInterface> localMulticastInterfaces() {
        var values = new ArrayList<NetworkInterface>();
        try {
            if (!ssdpInterface.isBlank()) {
                NetworkInterface named = NetworkInterface.getByName(ssdpInterface);
                if (named != null && named.isUp()) values.add(named);
                return values;
            }
            var networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();
                if (!ni.isUp() || ni.isLoopback() || !ni.supportsMulticast()) {
                    continue;
                }
                var addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    if (isUsableIpv4(addresses.nextElement())) {
                        values.add(ni);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return values;
    }

    private static boolean isUsableIpv4(InetAddress address) {
        // The colon test excludes IPv6; site-local limits this to private IPv4 ranges such as
        // 10.x, 172.16-31.x and 192.168.x, unless the interface is named in the settings.
        return address.getHostAddress().indexOf(':') < 0
                && (!ssdpInterface.isBlank() || !address.isLoopbackAddress() && address.isSiteLocalAddress());
    }

    private static String addresses(NetworkInterface ni) {
        var values = new ArrayList<String>();
        var addresses = ni.getInetAddresses();
        while (addresses.hasMoreElements()) {
            InetAddress address = addresses.nextElement();
            if (isUsableIpv4(address)) {
                values.add(address.getHostAddress());
            }
        }
        return values.toString();
    }

    /**
     * Falls back to the exception's class name when its message is null or blank, so log lines
     * never end in "null".
     */
    private static String describe(Throwable throwable) {
        if (throwable == null) {
            return "unknown";
        }
        String message = throwable.getMessage();
        return message == null || message.isBlank() ? throwable.getClass().getName() : message;
    }

    /**
     * stop() runs before the executors shut down so the byebye is still sent; after that, start()
     * would have its tasks rejected by the shut-down executors.
     */
    @Override
    public void close() {
        stop();
        executor.shutdownNow();
        notifier.shutdownNow();
    }

    /**
     * st is sent as NT in NOTIFY and as ST in search replies.
     */
    private record Target(String st, String usn) {
    }

    /**
     * The interface is kept only to name it in log lines.
     */
    private record SocketBinding(MulticastSocket socket, NetworkInterface networkInterface) {
    }
}
