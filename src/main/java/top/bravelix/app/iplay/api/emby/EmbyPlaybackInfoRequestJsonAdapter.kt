/*
 * Reads and writes EmbyPlaybackInfoRequest as a JSON object with a single DeviceProfile key. The
 * profile's own contents are handed to the EmbyDeviceProfile adapter, which is obtained from Moshi
 * when this adapter is built. Unlike the playback data fields, the profile is required, so reading
 * fails unless the key is present with a non-null value.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmbyPlaybackInfoRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<EmbyPlaybackInfoRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("DeviceProfile")
    private val embyDeviceProfileAdapter: JsonAdapter<EmbyDeviceProfile> =
            moshi.adapter<EmbyDeviceProfile>(EmbyDeviceProfile::class.java, emptySet(),
            "deviceProfile")

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("EmbyPlaybackInfoRequest").append(')') }

    override fun fromJson(reader: JsonReader): EmbyPlaybackInfoRequest {
        var deviceProfile: EmbyDeviceProfile? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but null, as in {"DeviceProfile": null}, throws a
                // JsonDataException at once through unexpectedNull instead of leaving the local
                // null.
                0 -> deviceProfile = embyDeviceProfileAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("deviceProfile", "DeviceProfile", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching this point with deviceProfile still null means the key never appeared, as in {}
        // or an object holding only unknown keys, and missingProperty throws.
        return EmbyPlaybackInfoRequest(
                deviceProfile = deviceProfile ?: throw Util.missingProperty("deviceProfile",
                "DeviceProfile", reader)
                )
    }

    /**
     * A null request is rejected outright. Once that check passes, the output is always an object
     * with exactly one DeviceProfile key.
     */
    override fun toJson(writer: JsonWriter, value: EmbyPlaybackInfoRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("DeviceProfile")
        embyDeviceProfileAdapter.toJson(writer, value.deviceProfile)
        writer.endObject()
    }
}
