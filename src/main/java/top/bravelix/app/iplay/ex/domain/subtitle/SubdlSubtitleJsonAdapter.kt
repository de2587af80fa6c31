/*
 * Converts between the JSON objects that use keys such as "sd_id", "hi" and "full_season" and
 * SubdlSubtitle instances, in both directions. Reading fills one local per property and clears a
 * bit in an Int mask for each defaulted property it sees, then picks between the plain constructor
 * and Kotlin's synthetic defaults constructor. That constructor is found by reflection and cached
 * in constructorRef. Writing emits all fourteen keys in a fixed order through the same shared
 * delegate adapters.
 */
package top.bravelix.app.iplay.ex.domain.subtitle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubdlSubtitleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubdlSubtitle>() {
    /**
     * The position of each key here is the index selectName returns, so this order must match the
     * when branches in fromJson. Reordering or inserting a key would send values into the wrong
     * property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "sd_id", "type", "name", "release_name", "lang", "author",
        "url", "season_number", "episode_number", "comment", "hi", "rating", "download_count", "full_season"
    )

    /**
     * The same nullable Int adapter serves sdId, seasonNumber, episodeNumber and downloadCount.
     * The last argument only labels the property for Moshi's error reporting.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "sdId"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "type"
    )
    /**
     * This adapter is typed non-null, but it can still hand back null for a JSON null, so fromJson
     * checks its result.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "url"
    )
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "hearingImpaired"
    )
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "rating"
    )

    /**
     * The constructor is looked up at most once per caller and then reused. Concurrent first calls
     * may each look it up, and the last write is the one kept.
     */
    @Volatile
    private var constructorRef: Constructor<SubdlSubtitle>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SubdlSubtitle)"

    override fun fromJson(reader: JsonReader): SubdlSubtitle {
        // Each bit is cleared when the matching defaulted property was read
        var mask = -1
        var sdId: Int? = null
        var type: String? = null
        var name: String? = null
        var releaseName: String? = null
        var lang: String? = null
        var author: String? = null
        var url: String? = null
        var seasonNumber: Int? = null
        var episodeNumber: Int? = null
        var comment: String? = null
        var hearingImpaired: Boolean? = null
        var rating: Double? = null
        var downloadCount: Int? = null
        var fullSeason: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    sdId = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    releaseName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    lang = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    author = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    url = stringAdapter.fromJson(reader)
                    // url has no default, so it never touches the mask. A JSON null here fails at
                    // once, while a missing key fails later as a missing property.
                    if (url == null) {
                        throw Util.unexpectedNull("url", "url", reader)
                    }
                }
                7 -> {
                    seasonNumber = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    episodeNumber = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    comment = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    hearingImpaired = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    rating = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFFF7FF.toInt()
                }
                12 -> {
                    downloadCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFEFFF.toInt()
                }
                13 -> {
                    fullSeason = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xFFFFDFFF.toInt()
                }
                -1 -> {
                    // Keys not listed in options are skipped together with their values, so extra
                    // fields in a response are ignored. If a key repeats, the later value
                    // overwrites the earlier one.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask starts at -1, and every defaulted key that was read clears its bit, even when
        // its value is JSON null. Only bit 6 (url) and bits 14 and up stay set, which gives
        // 0xFFFFC040. If "rating" is absent, bit 11 stays set, the mask is 0xFFFFC840, and the
        // code falls through to the defaults constructor.
        if (mask == 0xFFFFC040.toInt()) {
            return SubdlSubtitle(
                sdId = sdId,
                type = type,
                name = name,
                releaseName = releaseName,
                lang = lang,
                author = author,
                url = url ?: throw Util.missingProperty("url", "url", reader),
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                comment = comment,
                hearingImpaired = hearingImpaired,
                rating = rating,
                downloadCount = downloadCount,
                fullSeason = fullSeason
            )
        }

        // The signature is the fourteen property types followed by a primitive int mask and the
        // DefaultConstructorMarker. This is the synthetic constructor Kotlin emits for classes
        // with default arguments. The parameter types must line up exactly with the class's
        // declared properties, or the lookup throws.
        val ctor = constructorRef ?: SubdlSubtitle::class.java.getDeclaredConstructor(
            Int::class.javaObjectType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            String::class.java,
            Boolean::class.javaObjectType,
            Double::class.javaObjectType,
            Int::class.javaObjectType,
            Boolean::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // Each set bit in the mask tells the synthetic constructor to use that parameter's
        // declared default and ignore the value passed here. The trailing null fills the marker
        // slot.
        return ctor.newInstance(
            sdId,
            type,
            name,
            releaseName,
            lang,
            author,
            url ?: throw Util.missingProperty("url", "url", reader),
            seasonNumber,
            episodeNumber,
            comment,
            hearingImpaired,
            rating,
            downloadCount,
            fullSeason,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SubdlSubtitle?) {
        // A null value is rejected because this adapter writes only objects. Callers who need null
        // output must wrap the adapter with nullSafe().
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every key is written even when its value is null. Whether those null entries actually
        // appear in the output depends on the writer's serializeNulls setting.
        writer.name("sd_id")
        nullableIntAdapter.toJson(writer, value_.sdId)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("release_name")
        nullableStringAdapter.toJson(writer, value_.releaseName)
        writer.name("lang")
        nullableStringAdapter.toJson(writer, value_.lang)
        writer.name("author")
        nullableStringAdapter.toJson(writer, value_.author)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("season_number")
        nullableIntAdapter.toJson(writer, value_.seasonNumber)
        writer.name("episode_number")
        nullableIntAdapter.toJson(writer, value_.episodeNumber)
        writer.name("comment")
        nullableStringAdapter.toJson(writer, value_.comment)
        writer.name("hi")
        nullableBooleanAdapter.toJson(writer, value_.hearingImpaired)
        writer.name("rating")
        nullableDoubleAdapter.toJson(writer, value_.rating)
        writer.name("download_count")
        nullableIntAdapter.toJson(writer, value_.downloadCount)
        writer.name("full_season")
        nullableBooleanAdapter.toJson(writer, value_.fullSeason)
        writer.endObject()
    }
}
