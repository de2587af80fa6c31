/*
 * Casts a URL to a DLNA renderer by posting two SOAP actions to the device's AVTransport control
 * URL: SetAVTransportURI and then Play. play builds the DIDL-Lite metadata for the item. action
 * wraps each call's arguments in an envelope with InstanceID 0 and posts it through the shared
 * OkHttpClient. Any exception thrown on the way ends up in the returned Result instead of escaping
 * to the caller.
 */
package top.bravelix.app.iplay.ex.cast.dlna

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Drives a renderer's AVTransport: SetAVTransportURI with DIDL-Lite metadata, then Play.
 */
class DlnaClientService(
    private val okHttpClient: OkHttpClient,
) {
    suspend fun play(device: DlnaDevice, url: String, title: String): Result<Unit> = withContext(Dispatchers.IO) {
        // runCatching turns a failing SetAVTransportURI into a failure Result, so Play is never
        // sent after it.
        runCatching {
            val metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
                "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
                "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>${DlnaXml.escape(title)}</dc:title>" +
                "<upnp:class>object.item.videoItem</upnp:class>" +
                "<res protocolInfo=\"http-get:*:*:*\">${DlnaXml.escape(url)}</res></item></DIDL-Lite>"
            // The metadata travels as text inside the SOAP argument, hence escaped twice over.
            action(device, "SetAVTransportURI", "<CurrentURI>${DlnaXml.escape(url)}</CurrentURI><CurrentURIMetaData>${DlnaXml.escape(metadata)}</CurrentURIMetaData>")
            action(device, "Play", "<Speed>1</Speed>")
        }
    }

    private fun action(device: DlnaDevice, name: String, arguments: String) {
        val envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:$name xmlns:u=\"$AV_TRANSPORT\">" +
            "<InstanceID>0</InstanceID>$arguments</u:$name></s:Body></s:Envelope>"
        // The SOAPAction header names the service type and the action, quoted as service#action,
        // and must agree with the body element u:$name.
        val request = Request.Builder()
            .url(device.avTransportControlUrl)
            .header("SOAPAction", "\"$AV_TRANSPORT#$name\"")
            .post(envelope.toRequestBody("text/xml; charset=utf-8".toMediaType()))
            .build()
        // execute blocks until the response arrives, and use closes it. A non-2xx code becomes an
        // IOException, which play's runCatching turns into a failure.
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("$name failed on ${device.friendlyName}: HTTP ${response.code}")
        }
    }

    private companion object {
        const val AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1"
    }
}
