/*
 * Parses UPnP device description XML into a `DlnaDevice`, but only for media renderers that offer
 * an AVTransport service, and escapes text for embedding in XML. Element lookups search all
 * descendants by local name in any namespace and fall back to a plain tag-name search when that
 * finds nothing. `parseDeviceDescription` returns null for non-renderers and for renderers that
 * lack AVTransport or its control URL. Missing names fall back to defaults.
 */
package top.bravelix.app.iplay.ex.cast.dlna

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import java.net.URI
import javax.xml.parsers.DocumentBuilderFactory

internal object DlnaXml {
    /**
     * Because this is a getter, it builds a new, configured factory on every access.
     */
    private val documentBuilderFactory: DocumentBuilderFactory
        get() = DocumentBuilderFactory.newInstance().apply {
            isNamespaceAware = true
            isIgnoringComments = true
            // Device descriptions come from the network; refuse DTDs where the parser supports it
            runCatching { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
            isExpandEntityReferences = false
        }

    fun parseDeviceDescription(location: String, body: String): DlnaDevice? {
        val document = documentBuilderFactory.newDocumentBuilder()
            .parse(body.byteInputStream())
        // Document order puts the outermost device first, so the root device is checked.
        val device = document.elementsByLocalName("device").asSequence().firstOrNull() ?: return null
        val deviceType = device.firstChildText("deviceType")
        if (deviceType?.contains("MediaRenderer", ignoreCase = true) != true) return null

        // This search covers all descendants, so it can also find a service declared in a nested
        // device.
        val service = device.elementsByLocalName("service").asSequence().firstOrNull { element ->
            element.firstChildText("serviceType")?.contains("AVTransport", ignoreCase = true) == true
        } ?: return null
        val controlUrl = service.firstChildText("controlURL")?.takeIf { it.isNotBlank() } ?: return null
        val friendlyName = device.firstChildText("friendlyName")?.takeIf { it.isNotBlank() } ?: "DLNA Renderer"
        // When no UDN is present, the description URL becomes the identifier.
        val udn = device.firstChildText("UDN")?.takeIf { it.isNotBlank() } ?: location

        return DlnaDevice(
            uniqueDeviceName = udn,
            friendlyName = friendlyName,
            location = location,
            avTransportControlUrl = URI(location).resolve(controlUrl).toString(),
        )
    }

    fun escape(value: String): String {
        return value
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    private fun Element.firstChildText(localName: String): String? {
        // This returns the trimmed text of the first matching descendant at any depth, not only a
        // direct child.
        return elementsByLocalName(localName).asSequence().firstOrNull()?.textContent?.trim()
    }

    private fun Document.elementsByLocalName(localName: String): NodeList {
        return getElementsByTagNameNS("*", localName)
            .takeIf { it.length > 0 }
            ?: getElementsByTagName(localName)
    }

    private fun Element.elementsByLocalName(localName: String): NodeList {
        return getElementsByTagNameNS("*", localName)
            .takeIf { it.length > 0 }
            ?: getElementsByTagName(localName)
    }

    /**
     * NodeList items can be text or other node types, so only elements are kept before the cast.
     */
    private fun NodeList.asSequence(): Sequence<Element> {
        return (0 until length)
            .asSequence()
            .map { item(it) }
            .filter { it.nodeType == Node.ELEMENT_NODE }
            .map { it as Element }
    }
}
