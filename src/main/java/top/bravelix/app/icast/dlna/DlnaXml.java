package top.bravelix.app.icast.dlna;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML of the renderer: the UPnP device description, the three SCPDs, SOAP replies and faults, and
 * the small readers DlnaRendererServer needs for SOAP requests and DIDL-Lite metadata.
 */
public final class DlnaXml {
    public enum ServiceKind {
        AVTransport,
        RenderingControl,
        ConnectionManager;

        /** Name used in the URLs (/dlna/{path}.xml, /{path}/action) and in the log lines. */
        public final String path = name();
        public final String urn = "urn:schemas-upnp-org:service:" + name() + ":1";
    }

    private static final String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    private DlnaXml() {
    }

    public static String deviceDescription(String uuid, String friendlyName, String locationUrl) {
        StringBuilder services = new StringBuilder();
        for (ServiceKind kind : ServiceKind.values()) {
            services.append("<service><serviceType>").append(kind.urn).append("</serviceType>")
                    .append("<serviceId>urn:upnp-org:serviceId:").append(kind.path).append("</serviceId>")
                    .append("<SCPDURL>/dlna/").append(kind.path).append(".xml</SCPDURL>")
                    .append("<controlURL>/").append(kind.path).append("/action</controlURL>")
                    // No events are ever sent; the URL only completes the description.
                    .append("<eventSubURL>/").append(kind.path).append("/event</eventSubURL></service>");
        }
        // locationUrl is null until startRenderer has picked a LAN address.
        String presentation = locationUrl == null ? "" : "<presentationURL>" + escape(locationUrl) + "</presentationURL>";
        return """
                <?xml version="1.0" encoding="utf-8"?>
                <root xmlns="urn:schemas-upnp-org:device-1-0" xmlns:dlna="urn:schemas-dlna-org:device-1-0">
                <specVersion><major>1</major><minor>0</minor></specVersion>
                <device>
                <deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>
                <friendlyName>%s</friendlyName>
                <manufacturer>iCast</manufacturer>
                <modelName>iCast Android</modelName>
                <UDN>uuid:%s</UDN>
                <dlna:X_DLNADOC>DMR-1.50</dlna:X_DLNADOC>
                <serviceList>%s</serviceList>%s
                </device>
                </root>
                """.formatted(escape(friendlyName), escape(uuid), services, presentation);
    }

    public static String scpd(ServiceKind kind) {
        StringBuilder actions = new StringBuilder();
        StringBuilder variables = new StringBuilder();
        // Arguments are "in|out Name RelatedStateVariable"; state variables are "type Name".
        switch (kind) {
            case AVTransport -> {
                action(actions, "SetAVTransportURI", "in InstanceID A_ARG_TYPE_InstanceID", "in CurrentURI AVTransportURI", "in CurrentURIMetaData AVTransportURIMetaData");
                action(actions, "Play", "in InstanceID A_ARG_TYPE_InstanceID", "in Speed TransportPlaySpeed");
                action(actions, "Pause", "in InstanceID A_ARG_TYPE_InstanceID");
                action(actions, "Stop", "in InstanceID A_ARG_TYPE_InstanceID");
                action(actions, "Seek", "in InstanceID A_ARG_TYPE_InstanceID", "in Unit A_ARG_TYPE_SeekMode", "in Target A_ARG_TYPE_SeekTarget");
                action(actions, "GetTransportInfo", "in InstanceID A_ARG_TYPE_InstanceID", "out CurrentTransportState TransportState", "out CurrentTransportStatus TransportStatus", "out CurrentSpeed TransportPlaySpeed");
                action(actions, "GetPositionInfo", "in InstanceID A_ARG_TYPE_InstanceID", "out Track CurrentTrack", "out TrackDuration CurrentTrackDuration", "out TrackMetaData CurrentTrackMetaData", "out TrackURI CurrentTrackURI", "out RelTime RelativeTimePosition", "out AbsTime AbsoluteTimePosition", "out RelCount RelativeCounterPosition", "out AbsCount AbsoluteCounterPosition");
                variables(variables, "ui4 A_ARG_TYPE_InstanceID", "string AVTransportURI", "string AVTransportURIMetaData", "string TransportPlaySpeed", "string A_ARG_TYPE_SeekMode", "string A_ARG_TYPE_SeekTarget", "string TransportState", "string TransportStatus", "ui4 CurrentTrack", "string CurrentTrackDuration", "string CurrentTrackMetaData", "string CurrentTrackURI", "string RelativeTimePosition", "string AbsoluteTimePosition", "i4 RelativeCounterPosition", "i4 AbsoluteCounterPosition");
            }
            case RenderingControl -> {
                action(actions, "SetVolume", "in InstanceID A_ARG_TYPE_InstanceID", "in Channel A_ARG_TYPE_Channel", "in DesiredVolume Volume");
                action(actions, "GetVolume", "in InstanceID A_ARG_TYPE_InstanceID", "in Channel A_ARG_TYPE_Channel", "out CurrentVolume Volume");
                action(actions, "SetMute", "in InstanceID A_ARG_TYPE_InstanceID", "in Channel A_ARG_TYPE_Channel", "in DesiredMute Mute");
                action(actions, "GetMute", "in InstanceID A_ARG_TYPE_InstanceID", "in Channel A_ARG_TYPE_Channel", "out CurrentMute Mute");
                variables(variables, "ui4 A_ARG_TYPE_InstanceID", "string A_ARG_TYPE_Channel", "ui2 Volume", "boolean Mute");
            }
            case ConnectionManager -> {
                action(actions, "GetProtocolInfo", "out Source SourceProtocolInfo", "out Sink SinkProtocolInfo");
                action(actions, "GetCurrentConnectionIDs", "out ConnectionIDs CurrentConnectionIDs");
                action(actions, "GetCurrentConnectionInfo", "in ConnectionID A_ARG_TYPE_ConnectionID", "out RcsID A_ARG_TYPE_RcsID", "out AVTransportID A_ARG_TYPE_AVTransportID", "out ProtocolInfo A_ARG_TYPE_ProtocolInfo", "out PeerConnectionManager A_ARG_TYPE_ConnectionManager", "out PeerConnectionID A_ARG_TYPE_ConnectionID", "out Direction A_ARG_TYPE_Direction", "out Status A_ARG_TYPE_ConnectionStatus");
                variables(variables, "string SourceProtocolInfo", "string SinkProtocolInfo", "string CurrentConnectionIDs", "i4 A_ARG_TYPE_ConnectionID", "i4 A_ARG_TYPE_RcsID", "i4 A_ARG_TYPE_AVTransportID", "string A_ARG_TYPE_ProtocolInfo", "string A_ARG_TYPE_ConnectionManager", "string A_ARG_TYPE_Direction", "string A_ARG_TYPE_ConnectionStatus");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<actionList>" + actions + "</actionList>"
                + "<serviceStateTable>" + variables + "</serviceStateTable></scpd>";
    }

    private static void action(StringBuilder out, String name, String... arguments) {
        out.append("<action><name>").append(name).append("</name><argumentList>");
        for (String argument : arguments) {
            String[] parts = argument.split(" ");
            out.append("<argument><name>").append(parts[1]).append("</name><direction>").append(parts[0])
                    .append("</direction><relatedStateVariable>").append(parts[2]).append("</relatedStateVariable></argument>");
        }
        out.append("</argumentList></action>");
    }

    private static void variables(StringBuilder out, String... variables) {
        for (String variable : variables) {
            String[] parts = variable.split(" ");
            out.append("<stateVariable sendEvents=\"no\"><name>").append(parts[1])
                    .append("</name><dataType>").append(parts[0]).append("</dataType></stateVariable>");
        }
    }

    /**
     * "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"" gives "Play"; null when there is no action.
     */
    public static String parseSoapAction(String header) {
        if (header == null) return null;
        String value = header.replace("\"", "").trim();
        int hash = value.lastIndexOf('#');
        if (hash < 0 || hash == value.length() - 1) return null;
        return value.substring(hash + 1).trim();
    }

    /**
     * Maps the local names of the action element's children to their (unescaped) text.
     */
    public static Map<String, String> parseArguments(String body) throws Exception {
        Map<String, String> arguments = new LinkedHashMap<>();
        if (body == null || body.isBlank()) return arguments;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Requests come from the network; refuse DTDs where the parser supports that feature.
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Android's built-in factory does not know this feature.
        }
        factory.setExpandEntityReferences(false);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        NodeList bodies = document.getElementsByTagNameNS("*", "Body");
        Element action = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
        if (action == null) return arguments;
        for (Node child = action.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                arguments.put(name, child.getTextContent());
            }
        }
        return arguments;
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) return (Element) child;
        }
        return null;
    }

    public static String soapEnvelope(ServiceKind kind, String action, Map<String, String> out) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> entry : out.entrySet()) {
            values.append('<').append(entry.getKey()).append('>').append(escape(entry.getValue()))
                    .append("</").append(entry.getKey()).append('>');
        }
        return envelope("<u:" + action + "Response xmlns:u=\"" + kind.urn + "\">" + values + "</u:" + action + "Response>");
    }

    /**
     * UPnP error 501 (Action Failed) with the message as description.
     */
    public static String soapFault(String message) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>501</errorCode>"
                + "<errorDescription>" + escape(message) + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"" + SOAP_ENVELOPE
                + "\" s:encodingStyle=\"" + SOAP_ENCODING + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    /**
     * Trimmed text of the first element with this local name (e.g. "title" for dc:title), or null.
     * Senders' DIDL-Lite is often not well-formed (bare '&' in URLs), so this matches tags instead of
     * parsing.
     */
    public static String leafValue(String xml, String localName) {
        if (xml == null || xml.isEmpty()) return null;
        String name = Pattern.quote(localName);
        Matcher matcher = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + "\\s*>", Pattern.DOTALL).matcher(xml);
        if (!matcher.find()) return null;
        String value = matcher.group(1).trim();
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) return value.substring(9, value.length() - 3).trim();
        return unescape(value);
    }

    /**
     * "H+:MM:SS[.fff]" to seconds; a bare number is taken as seconds.
     */
    public static double parseTime(String value) {
        if (value == null || value.isBlank()) throw new IllegalArgumentException("Time is missing");
        double seconds = 0;
        for (String part : value.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return seconds;
    }

    /**
     * Seconds to "H:MM:SS"; fractions are dropped and negative or NaN values give "0:00:00".
     */
    public static String formatTime(double seconds) {
        long total = Double.isNaN(seconds) || seconds < 0 ? 0 : (long) seconds;
        return String.format(Locale.US, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
    }

    private static String escape(String value) {
        if (value == null) return "";
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String unescape(String value) {
        // "&amp;" goes last so "&amp;lt;" becomes "&lt;", not "<".
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
