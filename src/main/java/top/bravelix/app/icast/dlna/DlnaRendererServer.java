/*
 * Serves a UPnP/DLNA media renderer over HTTP. GET requests return device and service
 * descriptions, POST requests run SOAP control actions, and event subscriptions get a bare
 * acknowledgement. startRenderer picks a LAN IPv4 address, builds the description URL, starts the
 * HTTP listener and then SSDP announcements pointing at that URL. Each SOAP request goes through
 * handleSoap, which extracts the action and arguments, then through perform, which maps them onto
 * DlnaRenderer calls or reads its DlnaMediaState, and the result returns as a SOAP envelope. Any
 * exception while handling a request becomes a SOAP fault with HTTP 500.
 */
package top.bravelix.app.icast.dlna;

import fi.iki.elonen.NanoHTTPD;

import java.net.InetAddress;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.bravelix.app.icast.CastStatusStore;

public final class DlnaRendererServer extends NanoHTTPD {
    private static final Logger log = LoggerFactory.getLogger(DlnaRendererServer.class);
    private final String uuid;
    private final DlnaRenderer renderer;
    private final int port;
    /**
     * Read on every description request, so a change takes effect on the next GET.
     */
    public String friendlyName = "iCast Android";
    private DlnaSsdpServer ssdpServer;
    /**
     * Assigned before the HTTP listener starts, so every served description can embed it.
     */
    private String presentationUrl;

    public DlnaRendererServer(String uuid, DlnaRenderer renderer, int port) {
        // Binds all interfaces, while the advertised URL names only the one chosen address.
        super("0.0.0.0", port);
        this.uuid = uuid;
        this.renderer = renderer;
        this.port = port;
    }

    public void startRenderer() throws Exception {
        // Stopping first keeps a restart from leaving an earlier SSDP announcer or listener
        // running.
        stopRenderer();
        InetAddress local = DlnaSsdpServer.preferredLocalIpv4Address();
        // Thrown before anything is started, so nothing needs to be torn down.
        if (local == null) throw new IllegalStateException("No local LAN IPv4 address is available");
        presentationUrl = "http://" + local.getHostAddress() + ":" + port + "/description.xml";
        // The false flag makes NanoHTTPD run its listener on a non-daemon thread.
        start(SOCKET_READ_TIMEOUT, false);
        CastStatusStore.appendLog("DLNA", "HTTP server listening at " + presentationUrl);
        // SSDP starts only after HTTP is listening, so a controller that reacts to an announcement
        // can fetch the description.
        ssdpServer = new DlnaSsdpServer(uuid, presentationUrl, "Android UPnP/1.0 iCast/1.0");
        ssdpServer.start();
        log.info("iCast renderer listening at {}", presentationUrl);
    }

    public void stopRenderer() {
        if (ssdpServer != null) {
            // SSDP closes before HTTP stops, so no announcement points at a server that is going
            // away.
            ssdpServer.close();
            ssdpServer = null;
        }
        stop();
    }

    public String presentationUrl() { return presentationUrl; }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String method = session.getMethod().name();
            String uri = session.getUri();
            // Paths match case-insensitively. Only description fetches are logged, to show which
            // controllers discovered the device.
            if (Method.GET.equals(session.getMethod()) && "/description.xml".equalsIgnoreCase(uri)) {
                CastStatusStore.appendLog("HTTP", "GET /description.xml from " + session.getRemoteIpAddress());
                return xml(DlnaXml.deviceDescription(uuid, friendlyName, presentationUrl));
            }
            if (Method.GET.equals(session.getMethod()) && "/dlna/AVTransport.xml".equalsIgnoreCase(uri)) return xml(DlnaXml.scpd(DlnaXml.ServiceKind.AVTransport));
            if (Method.GET.equals(session.getMethod()) && "/dlna/RenderingControl.xml".equalsIgnoreCase(uri)) return xml(DlnaXml.scpd(DlnaXml.ServiceKind.RenderingControl));
            if (Method.GET.equals(session.getMethod()) && "/dlna/ConnectionManager.xml".equalsIgnoreCase(uri)) return xml(DlnaXml.scpd(DlnaXml.ServiceKind.ConnectionManager));
            if (Method.POST.equals(session.getMethod()) && "/AVTransport/action".equalsIgnoreCase(uri)) return handleSoap(session, DlnaXml.ServiceKind.AVTransport);
            if (Method.POST.equals(session.getMethod()) && "/RenderingControl/action".equalsIgnoreCase(uri)) return handleSoap(session, DlnaXml.ServiceKind.RenderingControl);
            if (Method.POST.equals(session.getMethod()) && "/ConnectionManager/action".equalsIgnoreCase(uri)) return handleSoap(session, DlnaXml.ServiceKind.ConnectionManager);
            // Event subscriptions are acknowledged with a fresh SID, but no events are sent
            if ("SUBSCRIBE".equals(method) || "UNSUBSCRIBE".equals(method)) {
                Response response = newFixedLengthResponse(Response.Status.OK, "text/plain", "");
                response.addHeader("SID", "uuid:" + UUID.randomUUID());
                response.addHeader("TIMEOUT", "Second-300");
                return response;
            }
            // Any other method or path, including GET on an action URL, gets a 404.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
        } catch (Exception e) {
            log.warn("DLNA request failed", e);
            // A null exception message falls back to a generic fault text inside fault().
            return fault(e.getMessage());
        }
    }

    private Response handleSoap(IHTTPSession session, DlnaXml.ServiceKind service) throws Exception {
        Map<String, String> files = new LinkedHashMap<>();
        // NanoHTTPD stores a non-form request body under the "postData" key.
        session.parseBody(files);
        String body = files.getOrDefault("postData", "");
        // NanoHTTPD lowercases header names, hence "soapaction". A missing header yields a fault
        // before anything is logged.
        String action = DlnaXml.parseSoapAction(session.getHeaders().get("soapaction"));
        if (action == null) return fault("Missing SOAPAction");
        CastStatusStore.appendLog("SOAP", service.path + "#" + action);
        Map<String, String> arguments = DlnaXml.parseArguments(body);
        Map<String, String> out = perform(service, action, arguments);
        return xml(DlnaXml.soapEnvelope(service, action, out));
    }

    private Map<String, String> perform(DlnaXml.ServiceKind service, String action, Map<String, String> args) {
        // The state is read once and used only by the getter actions; the setters ignore it.
        DlnaMediaState state = renderer.state();
        if (service == DlnaXml.ServiceKind.AVTransport) {
            switch (action) {
                case "SetAVTransportURI" -> {
                    String metadata = args.getOrDefault("CurrentURIMetaData", "");
                    String uri = nonEmpty(args.get("CurrentURI"));
                    // When CurrentURI is blank, the first res element inside the DIDL metadata is
                    // used instead.
                    if (uri == null) uri = DlnaXml.leafValue(metadata, "res");
                    // Malformed URIs make URI.create throw, and relative URIs without a scheme are
                    // rejected, so both become faults.
                    if (uri == null || URI.create(uri).getScheme() == null) throw new IllegalArgumentException("CurrentURI is invalid");
                    // The title comes from the metadata's title element, or falls back to the URI
                    // itself.
                    renderer.setMedia(uri, metadata, nonEmpty(DlnaXml.leafValue(metadata, "title")) != null ? DlnaXml.leafValue(metadata, "title") : uri);
                    return Map.of();
                }
                case "Play" -> {
                    String speed = args.get("Speed");
                    // A non-numeric Speed throws NumberFormatException and becomes a fault; "1"
                    // becomes 1.0.
                    if (speed != null) renderer.setSpeed(Double.parseDouble(speed));
                    renderer.play();
                    return Map.of();
                }
                case "Pause" -> { renderer.pause(); return Map.of(); }
                case "Stop" -> { renderer.stop(); return Map.of(); }
                case "Seek" -> { renderer.seek(DlnaXml.parseTime(args.get("Target"))); return Map.of(); }
                // String.valueOf on the double reports speed 1.0 as "1.0".
                case "GetTransportInfo" -> { return Map.of("CurrentTransportState", state.transportState, "CurrentTransportStatus", "OK", "CurrentSpeed", String.valueOf(state.speed)); }
                // Map.of rejects null values, hence the guard on url. Track is fixed at 1, and
                // both relative and absolute times report the same position.
                case "GetPositionInfo" -> { return Map.of("Track", "1", "TrackDuration", DlnaXml.formatTime(state.durationSeconds), "TrackMetaData", state.metadata, "TrackURI", state.url != null ? state.url : "", "RelTime", DlnaXml.formatTime(state.positionSeconds), "AbsTime", DlnaXml.formatTime(state.positionSeconds), "RelCount", "0", "AbsCount", "0"); }
            }
        }
        if (service == DlnaXml.ServiceKind.RenderingControl) {
            switch (action) {
                // A missing DesiredVolume sets volume 100. A non-integer value throws and becomes
                // a fault.
                case "SetVolume" -> { renderer.setVolume(Integer.parseInt(args.getOrDefault("DesiredVolume", "100"))); return Map.of(); }
                case "GetVolume" -> { return Map.of("CurrentVolume", String.valueOf(state.volume)); }
                // Any value other than "0" mutes, e.g. "1" or "true"; a missing argument unmutes.
                case "SetMute" -> { renderer.setMuted(!"0".equals(args.getOrDefault("DesiredMute", "0"))); return Map.of(); }
                case "GetMute" -> { return Map.of("CurrentMute", state.muted ? "1" : "0"); }
            }
        }
        if (service == DlnaXml.ServiceKind.ConnectionManager) {
            switch (action) {
                // Source is empty because this device only plays media; Sink lists the accepted
                // stream formats.
                case "GetProtocolInfo" -> { String transports = "http-get:*:video/mp4:*,http-get:*:application/vnd.apple.mpegurl:*,http-get:*:video/x-matroska:*,http-get:*:video/webm:*,http-get:*:video/mp2t:*"; return Map.of("Source", "", "Sink", transports); }
                case "GetCurrentConnectionIDs" -> { return Map.of("ConnectionIDs", "0"); }
                case "GetCurrentConnectionInfo" -> { return Map.of("RcsID", "0", "AVTransportID", "0", "ProtocolInfo", "http-get:*:video/mp4:*,http-get:*:application/vnd.apple.mpegurl:*,http-get:*:video/x-matroska:*,http-get:*:video/webm:*,http-get:*:video/mp2t:*", "PeerConnectionManager", "", "PeerConnectionID", "-1", "Direction", "Input", "Status", "OK"); }
            }
        }
        // Also reached when the service is known but its switch has no matching case.
        throw new IllegalArgumentException("Unsupported action " + service.path + "#" + action);
    }

    private Response xml(String value) { return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=utf-8", value); }
    private Response fault(String message) { return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/xml; charset=utf-8", DlnaXml.soapFault(message == null ? "DLNA request failed" : message)); }
    /**
     * Returns the trimmed text, or null when the value is null or only whitespace.
     */
    private static String nonEmpty(String value) { return value == null || value.trim().isEmpty() ? null : value.trim(); }
}
