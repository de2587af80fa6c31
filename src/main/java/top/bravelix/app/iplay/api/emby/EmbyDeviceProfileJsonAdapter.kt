/*
 * Converts between a JSON object with nine capitalized keys and an EmbyDeviceProfile, using a
 * child adapter from the supplied Moshi for each property type. fromJson reads keys in any order
 * and matches each against options by index. It stores each decoded value in a local and clears
 * that property's bit in a mask. Afterwards it calls the primary constructor if every key was
 * seen, or otherwise a defaults constructor found by reflection and cached in constructorRef.
 * toJson writes all nine keys in a fixed order through the same child adapters.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmbyDeviceProfileJsonAdapter(moshi: Moshi) :
    JsonAdapter<EmbyDeviceProfile>() {

    /**
     * Filled the first time fromJson needs the defaults constructor and reused afterwards; it is
     * set without locking, so concurrent first calls may each do the lookup and store their
     * result.
     */
    @Volatile
    private var constructorRef: Constructor<EmbyDeviceProfile>? = null

    /**
     * The position of each name is the index selectName returns, so it must match the when
     * branches in fromJson and the bit each branch clears: index n clears bit 1 shl n, e.g.
     * CodecProfiles is index 6 and clears 0x40.
     */
    private val options = JsonReader.Options.of(
        "MaxStaticBitrate",
        "MaxStreamingBitrate",
        "MusicStreamingTranscodingBitrate",
        "DirectPlayProfiles",
        "TranscodingProfiles",
        "ContainerProfiles",
        "CodecProfiles",
        "SubtitleProfiles",
        "ResponseProfiles",
    )

    /**
     * One adapter for the primitive long type serves all three bitrate fields; the last argument
     * names the property in Moshi's lookup error messages.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "maxStaticBitrate")
    /**
     * Each list adapter is requested for the parameterized type List<T>, so Moshi resolves the
     * element adapter for that profile class.
     */
    private val listOfEmbyDirectPlayProfileAdapter = moshi.adapter<List<EmbyDirectPlayProfile>>(
        Types.newParameterizedType(List::class.java, EmbyDirectPlayProfile::class.java),
        emptySet(), "directPlayProfiles",
    )
    private val listOfEmbyTranscodingProfileAdapter = moshi.adapter<List<EmbyTranscodingProfile>>(
        Types.newParameterizedType(List::class.java, EmbyTranscodingProfile::class.java),
        emptySet(), "transcodingProfiles",
    )
    private val listOfEmbyContainerProfileAdapter = moshi.adapter<List<EmbyContainerProfile>>(
        Types.newParameterizedType(List::class.java, EmbyContainerProfile::class.java),
        emptySet(), "containerProfiles",
    )
    private val listOfEmbyCodecProfileAdapter = moshi.adapter<List<EmbyCodecProfile>>(
        Types.newParameterizedType(List::class.java, EmbyCodecProfile::class.java),
        emptySet(), "codecProfiles",
    )
    private val listOfEmbySubtitleProfileAdapter = moshi.adapter<List<EmbySubtitleProfile>>(
        Types.newParameterizedType(List::class.java, EmbySubtitleProfile::class.java),
        emptySet(), "subtitleProfiles",
    )
    private val listOfEmbyResponseProfileAdapter = moshi.adapter<List<EmbyResponseProfile>>(
        Types.newParameterizedType(List::class.java, EmbyResponseProfile::class.java),
        emptySet(), "responseProfiles",
    )

    override fun toString() = "GeneratedJsonAdapter(EmbyDeviceProfile)"

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): EmbyDeviceProfile {
        // The bitrates start at 0 and the lists at null; these placeholders reach a constructor
        // only for keys that were absent, whose mask bits stay set.
        var maxStaticBitrate: Long = 0L
        var maxStreamingBitrate: Long = 0L
        var musicStreamingTranscodingBitrate: Long = 0L
        var directPlayProfiles: List<EmbyDirectPlayProfile>? = null
        var transcodingProfiles: List<EmbyTranscodingProfile>? = null
        var containerProfiles: List<EmbyContainerProfile>? = null
        var codecProfiles: List<EmbyCodecProfile>? = null
        var subtitleProfiles: List<EmbySubtitleProfile>? = null
        var responseProfiles: List<EmbyResponseProfile>? = null
        // Each property read clears its bit; bits still set select the constructor's defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the next key with options and returns its index, or -1 for a key
            // not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected rather than stored, so in this and every branch
                    // below a cleared bit means a non-null value was read.
                    maxStaticBitrate = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("maxStaticBitrate", "MaxStaticBitrate", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    maxStreamingBitrate = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("maxStreamingBitrate", "MaxStreamingBitrate", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    musicStreamingTranscodingBitrate = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("musicStreamingTranscodingBitrate", "MusicStreamingTranscodingBitrate", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    directPlayProfiles = listOfEmbyDirectPlayProfileAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("directPlayProfiles", "DirectPlayProfiles", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    transcodingProfiles = listOfEmbyTranscodingProfileAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("transcodingProfiles", "TranscodingProfiles", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    containerProfiles = listOfEmbyContainerProfileAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("containerProfiles", "ContainerProfiles", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    codecProfiles = listOfEmbyCodecProfileAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("codecProfiles", "CodecProfiles", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    subtitleProfiles = listOfEmbySubtitleProfileAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("subtitleProfiles", "SubtitleProfiles", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    responseProfiles = listOfEmbyResponseProfileAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("responseProfiles", "ResponseProfiles", reader)
                    mask0 = mask0 and 0x100.inv()
                }
                -1 -> {
                    // An unknown key is dropped together with its whole value, however deeply
                    // nested, so extra fields do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -512 is -1 with the nine low bits cleared, meaning every key was read, so the casts
        // below cannot meet null. Example: a body lacking only ResponseProfiles leaves mask0 = -1
        // and 0xFF.inv() = -256, which takes the reflective path instead.
        if (mask0 == -512) {
            return EmbyDeviceProfile(
                maxStaticBitrate = maxStaticBitrate,
                maxStreamingBitrate = maxStreamingBitrate,
                musicStreamingTranscodingBitrate = musicStreamingTranscodingBitrate,
                directPlayProfiles = directPlayProfiles as List<EmbyDirectPlayProfile>,
                transcodingProfiles = transcodingProfiles as List<EmbyTranscodingProfile>,
                containerProfiles = containerProfiles as List<EmbyContainerProfile>,
                codecProfiles = codecProfiles as List<EmbyCodecProfile>,
                subtitleProfiles = subtitleProfiles as List<EmbySubtitleProfile>,
                responseProfiles = responseProfiles as List<EmbyResponseProfile>,
            )
        }
        // The parameter list is the nine property types plus an Int mask and a marker, the form
        // Kotlin provides for calls that use default arguments; the lookup happens once and is
        // stored in constructorRef.
        val localConstructor: Constructor<EmbyDeviceProfile> = this.constructorRef
            ?: EmbyDeviceProfile::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                List::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // Arguments follow the constructor's declaration order, with mask0 passed unchanged and
        // null filling the marker slot; exceptions thrown inside the constructor arrive wrapped by
        // reflection.
        return localConstructor.newInstance(
            maxStaticBitrate,
            maxStreamingBitrate,
            musicStreamingTranscodingBitrate,
            directPlayProfiles,
            transcodingProfiles,
            containerProfiles,
            codecProfiles,
            subtitleProfiles,
            responseProfiles,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: EmbyDeviceProfile?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every key is written in the same order as options, whatever its value, so output from
        // this method read back through fromJson clears all nine bits and takes the direct
        // constructor path.
        writer.beginObject()
        writer.name("MaxStaticBitrate")
        longAdapter.toJson(writer, value.maxStaticBitrate)
        writer.name("MaxStreamingBitrate")
        longAdapter.toJson(writer, value.maxStreamingBitrate)
        writer.name("MusicStreamingTranscodingBitrate")
        longAdapter.toJson(writer, value.musicStreamingTranscodingBitrate)
        writer.name("DirectPlayProfiles")
        listOfEmbyDirectPlayProfileAdapter.toJson(writer, value.directPlayProfiles)
        writer.name("TranscodingProfiles")
        listOfEmbyTranscodingProfileAdapter.toJson(writer, value.transcodingProfiles)
        writer.name("ContainerProfiles")
        listOfEmbyContainerProfileAdapter.toJson(writer, value.containerProfiles)
        writer.name("CodecProfiles")
        listOfEmbyCodecProfileAdapter.toJson(writer, value.codecProfiles)
        writer.name("SubtitleProfiles")
        listOfEmbySubtitleProfileAdapter.toJson(writer, value.subtitleProfiles)
        writer.name("ResponseProfiles")
        listOfEmbyResponseProfileAdapter.toJson(writer, value.responseProfiles)
        writer.endObject()
    }
}
