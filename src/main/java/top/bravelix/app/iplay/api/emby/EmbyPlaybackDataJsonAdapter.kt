/*
 * Converts EmbyPlaybackData to and from a JSON object whose keys are capitalised property names,
 * using Moshi. fromJson walks the object key by key, matches each key against the options table,
 * and hands the value to one of seven nested adapters chosen by the property's type. toJson writes
 * the same keys in the same order. Every property is nullable, so no key is required, and a key
 * that is absent or null leaves its property null. The nested adapters are looked up once from the
 * Moshi instance when the adapter is built, then reused across calls and across fields.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import top.bravelix.app.iplay.common.model.SeekableRange

class EmbyPlaybackDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbyPlaybackData>() {
    /**
     * selectName returns the position of the matched name in this list, and the branches in
     * fromJson are keyed by those positions. Inserting, removing or reordering a name here
     * therefore shifts every later branch; for example, PositionTicks is index 16 and must stay
     * paired with branch 16.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("AudioStreamIndex",
        "BufferedRanges", "CanSeek", "EventName", "NowPlayingQueue", "IsMuted", "IsPaused",
        "ItemId", "MaxStreamingBitrate", "MediaSourceId", "PlaySessionId", "PlayMethod",
        "PlaybackRate", "PlaybackStartTimeTicks", "PlaylistIndex", "PlaylistLength",
        "PositionTicks", "RepeatMode", "SeekableRanges", "SubtitleOffset", "SubtitleStreamIndex",
        "VolumeLevel")

    /**
     * The boxed Long type gets Moshi's null-tolerant built-in adapter, so a JSON null reads back
     * as null instead of failing. This one adapter serves all seven Long properties, and the
     * trailing name only labels the field in lookup error messages.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "audioStreamIndex")

    /**
     * Decodes nested arrays such as [[0, 5000], [9000, 12000]] into a list of lists of Long; it is
     * used only for BufferedRanges.
     */
    private val nullableListOfListOfLongAdapter:
            JsonAdapter<List<List<Long>>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, Long::class.javaObjectType)),
        emptySet(), "bufferedRanges")

    /**
     * Shared by CanSeek, IsMuted and IsPaused.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "canSeek")

    /**
     * Shared by the six String properties: EventName, ItemId, MediaSourceId, PlaySessionId,
     * PlayMethod and RepeatMode.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "eventName")

    /**
     * Used only for NowPlayingQueue; each element is read by whatever adapter Moshi resolves for
     * EmbyPlayingQueue.
     */
    private val nullableListOfEmbyPlayingQueueAdapter:
            JsonAdapter<List<EmbyPlayingQueue>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, EmbyPlayingQueue::class.java),
        emptySet(), "nowPlayingQueue")

    /**
     * Shared by PlaybackRate, SubtitleOffset and VolumeLevel.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "playbackRate")

    /**
     * Used only for SeekableRanges; each element is read by the adapter Moshi resolves for
     * SeekableRange.
     */
    private val nullableListOfSeekableRangeAdapter:
            JsonAdapter<List<SeekableRange>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SeekableRange::class.java),
        emptySet(), "seekableRanges")

    /**
     * The capacity of 38 is the exact length of the label: 21 characters for the prefix, 16 for
     * the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("EmbyPlaybackData").append(')') }

    override fun fromJson(reader: JsonReader): EmbyPlaybackData {
        // Each local starts null and changes only when its key is read, so a key missing from the
        // JSON yields a null property in the result.
        var audioStreamIndex: Long? = null
        var bufferedRanges: List<List<Long>>? = null
        var canSeek: Boolean? = null
        var eventName: String? = null
        var nowPlayingQueue: List<EmbyPlayingQueue>? = null
        var isMuted: Boolean? = null
        var isPaused: Boolean? = null
        var itemId: String? = null
        var maxStreamingBitrate: Long? = null
        var mediaSourceId: String? = null
        var playSessionId: String? = null
        var playMethod: String? = null
        var playbackRate: Double? = null
        var playbackStartTimeTicks: Long? = null
        var playlistIndex: Long? = null
        var playlistLength: Long? = null
        var positionTicks: Long? = null
        var repeatMode: String? = null
        var seekableRanges: List<SeekableRange>? = null
        var subtitleOffset: Double? = null
        var subtitleStreamIndex: Long? = null
        var volumeLevel: Double? = null
        // beginObject fails if the next token is not an object, so a top-level array or string is
        // rejected before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is assigned twice, so its last occurrence wins.
            when (reader.selectName(options)) {
                // Trace for {"PositionTicks": 100, "Foo": 1}: "PositionTicks" selects index 16 and
                // sets positionTicks to 100, and "Foo" returns -1 and is skipped. The built object
                // has positionTicks 100 and every other property null.
                0 -> audioStreamIndex = nullableLongAdapter.fromJson(reader)
                1 -> bufferedRanges = nullableListOfListOfLongAdapter.fromJson(reader)
                2 -> canSeek = nullableBooleanAdapter.fromJson(reader)
                3 -> eventName = nullableStringAdapter.fromJson(reader)
                4 -> nowPlayingQueue = nullableListOfEmbyPlayingQueueAdapter.fromJson(reader)
                5 -> isMuted = nullableBooleanAdapter.fromJson(reader)
                6 -> isPaused = nullableBooleanAdapter.fromJson(reader)
                7 -> itemId = nullableStringAdapter.fromJson(reader)
                8 -> maxStreamingBitrate = nullableLongAdapter.fromJson(reader)
                9 -> mediaSourceId = nullableStringAdapter.fromJson(reader)
                10 -> playSessionId = nullableStringAdapter.fromJson(reader)
                11 -> playMethod = nullableStringAdapter.fromJson(reader)
                12 -> playbackRate = nullableDoubleAdapter.fromJson(reader)
                13 -> playbackStartTimeTicks = nullableLongAdapter.fromJson(reader)
                14 -> playlistIndex = nullableLongAdapter.fromJson(reader)
                15 -> playlistLength = nullableLongAdapter.fromJson(reader)
                16 -> positionTicks = nullableLongAdapter.fromJson(reader)
                17 -> repeatMode = nullableStringAdapter.fromJson(reader)
                18 -> seekableRanges = nullableListOfSeekableRangeAdapter.fromJson(reader)
                19 -> subtitleOffset = nullableDoubleAdapter.fromJson(reader)
                20 -> subtitleStreamIndex = nullableLongAdapter.fromJson(reader)
                21 -> volumeLevel = nullableDoubleAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unconsumed, so skipName has to run
                    // first. skipValue then discards the value together with anything nested
                    // inside it, such as {"Foo": {"A": 1}}.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader positioned after this object for any
        // enclosing adapter.
        reader.endObject()
        // Passes every collected local, null or not, straight to the constructor, because none of
        // the properties is required.
        return EmbyPlaybackData(
            audioStreamIndex = audioStreamIndex,
            bufferedRanges = bufferedRanges,
            canSeek = canSeek,
            eventName = eventName,
            nowPlayingQueue = nowPlayingQueue,
            isMuted = isMuted,
            isPaused = isPaused,
            itemId = itemId,
            maxStreamingBitrate = maxStreamingBitrate,
            mediaSourceId = mediaSourceId,
            playSessionId = playSessionId,
            playMethod = playMethod,
            playbackRate = playbackRate,
            playbackStartTimeTicks = playbackStartTimeTicks,
            playlistIndex = playlistIndex,
            playlistLength = playlistLength,
            positionTicks = positionTicks,
            repeatMode = repeatMode,
            seekableRanges = seekableRanges,
            subtitleOffset = subtitleOffset,
            subtitleStreamIndex = subtitleStreamIndex,
            volumeLevel = volumeLevel
        )
    }

    /**
     * A null top-level value is rejected with a NullPointerException; callers that need to write
     * null must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: EmbyPlaybackData?): Unit = when (value) {
        null -> throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        else -> {
            // Each key is written even when its value is null. Whether such a null pair reaches
            // the output depends on the writer's serializeNulls setting, and when that is off both
            // the name and the null are dropped.
            writer.beginObject()
            writer.name("AudioStreamIndex")
            nullableLongAdapter.toJson(writer, value.audioStreamIndex)

            writer.name("BufferedRanges")
            nullableListOfListOfLongAdapter.toJson(writer, value.bufferedRanges)

            writer.name("CanSeek")
            nullableBooleanAdapter.toJson(writer, value.canSeek)

            writer.name("EventName")
            nullableStringAdapter.toJson(writer, value.eventName)

            writer.name("NowPlayingQueue")
            nullableListOfEmbyPlayingQueueAdapter.toJson(writer, value.nowPlayingQueue)

            writer.name("IsMuted")
            nullableBooleanAdapter.toJson(writer, value.isMuted)

            writer.name("IsPaused")
            nullableBooleanAdapter.toJson(writer, value.isPaused)

            writer.name("ItemId")
            nullableStringAdapter.toJson(writer, value.itemId)

            writer.name("MaxStreamingBitrate")
            nullableLongAdapter.toJson(writer, value.maxStreamingBitrate)

            writer.name("MediaSourceId")
            nullableStringAdapter.toJson(writer, value.mediaSourceId)

            writer.name("PlaySessionId")
            nullableStringAdapter.toJson(writer, value.playSessionId)

            writer.name("PlayMethod")
            nullableStringAdapter.toJson(writer, value.playMethod)

            writer.name("PlaybackRate")
            nullableDoubleAdapter.toJson(writer, value.playbackRate)

            writer.name("PlaybackStartTimeTicks")
            nullableLongAdapter.toJson(writer, value.playbackStartTimeTicks)

            writer.name("PlaylistIndex")
            nullableLongAdapter.toJson(writer, value.playlistIndex)

            writer.name("PlaylistLength")
            nullableLongAdapter.toJson(writer, value.playlistLength)

            writer.name("PositionTicks")
            nullableLongAdapter.toJson(writer, value.positionTicks)

            writer.name("RepeatMode")
            nullableStringAdapter.toJson(writer, value.repeatMode)

            writer.name("SeekableRanges")
            nullableListOfSeekableRangeAdapter.toJson(writer, value.seekableRanges)

            writer.name("SubtitleOffset")
            nullableDoubleAdapter.toJson(writer, value.subtitleOffset)

            writer.name("SubtitleStreamIndex")
            nullableLongAdapter.toJson(writer, value.subtitleStreamIndex)

            writer.name("VolumeLevel")
            nullableDoubleAdapter.toJson(writer, value.volumeLevel)

            writer.endObject()
            // Gives the else branch, and so the whole when expression, the declared Unit type.
            Unit
        }
    }
}
