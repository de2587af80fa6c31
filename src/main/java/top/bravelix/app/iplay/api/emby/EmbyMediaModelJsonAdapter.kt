/*
 * Converts EmbyMediaModel to and from a JSON object with 24 known keys, each stored in a nullable
 * field. The constructor takes one delegate adapter per value type from the given Moshi, and
 * fields of the same type share a delegate. fromJson gathers values into locals by their options
 * index and then builds the model in a single constructor call. toJson writes the keys in the same
 * order, under the same names that fromJson reads, including People for actors.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import top.bravelix.app.iplay.common.type.MediaLayoutType

public class EmbyMediaModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EmbyMediaModel>() {
  /**
   * The position in this list is the index that selectName returns, so it must stay aligned with
   * the numbered when branches in fromJson. For example, People is position 14 and fills actors.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Id", "Name", "Overview",
      "ProductionYear", "EndDate", "Type", "SeriesId", "SeriesName", "SeasonId", "SeasonName",
      "IndexNumber", "ParentIndexNumber", "DateCreated", "Genres", "People", "UserData",
      "ImageTags", "LayoutType", "BackdropImageTags", "RunTimeTicks", "PrimaryImageAspectRatio",
      "CommunityRating", "PrimaryImageItemId", "PrimaryImageTag")

  /**
   * Shared by every String field. The string argument is a property name for the lookup, not a
   * JSON key, so "id" here does not tie this adapter to Id.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * javaObjectType requests the boxed Integer adapter, so a JSON null reads as Kotlin null instead
   * of failing as a primitive int would.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "indexNumber")

  /**
   * Serves both Genres and BackdropImageTags.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "genres")

  /**
   * Each People element is decoded by whatever adapter Moshi supplies for EmbyActorModel.
   */
  private val nullableListOfEmbyActorModelAdapter: JsonAdapter<List<EmbyActorModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EmbyActorModel::class.java),
      emptySet(), "actors")

  private val nullableEmbyUserDataAdapter: JsonAdapter<EmbyUserData?> =
      moshi.adapter(EmbyUserData::class.java, emptySet(), "userData")

  private val nullableEmbyImageTagAdapter: JsonAdapter<EmbyImageTag?> =
      moshi.adapter(EmbyImageTag::class.java, emptySet(), "imageTags")

  private val nullableMediaLayoutTypeAdapter: JsonAdapter<MediaLayoutType?> =
      moshi.adapter(MediaLayoutType::class.java, emptySet(), "layoutType")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "runTimeTicks")

  /**
   * Serves both PrimaryImageAspectRatio and CommunityRating.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter(Float::class.javaObjectType, emptySet(), "primaryImageAspectRatio")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("EmbyMediaModel").append(')')
  }

  public override fun fromJson(reader: JsonReader): EmbyMediaModel {
    // Every local starts as null, so any key absent from the input leaves its field null in the
    // result.
    var id: String? = null
    var name: String? = null
    var overview: String? = null
    // ProductionYear is kept as a String. JsonReader.nextString returns a JSON number in its
    // string form, so both 2010 and "2010" read as "2010".
    var productionYear: String? = null
    var endDate: String? = null
    var type: String? = null
    var seriesId: String? = null
    var seriesName: String? = null
    var seasonId: String? = null
    var seasonName: String? = null
    var indexNumber: Int? = null
    var parentIndexNumber: Int? = null
    var dateCreated: String? = null
    var genres: List<String>? = null
    var actors: List<EmbyActorModel>? = null
    var userData: EmbyUserData? = null
    var imageTags: EmbyImageTag? = null
    var layoutType: MediaLayoutType? = null
    var backdropTags: List<String>? = null
    var runTimeTicks: Long? = null
    var primaryImageAspectRatio: Float? = null
    var communityRating: Float? = null
    var primaryImageItemId: String? = null
    var primaryImageTag: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives -1 for a key that is not in options. A repeated known key simply
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          overview = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          productionYear = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          endDate = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          type = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          seriesId = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          seriesName = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          seasonId = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          seasonName = nullableStringAdapter.fromJson(reader)
        }
        10 -> {
          indexNumber = nullableIntAdapter.fromJson(reader)
        }
        11 -> {
          parentIndexNumber = nullableIntAdapter.fromJson(reader)
        }
        12 -> {
          dateCreated = nullableStringAdapter.fromJson(reader)
        }
        13 -> {
          genres = nullableListOfStringAdapter.fromJson(reader)
        }
        14 -> {
          // The JSON key People is stored in the actors field.
          actors = nullableListOfEmbyActorModelAdapter.fromJson(reader)
        }
        15 -> {
          userData = nullableEmbyUserDataAdapter.fromJson(reader)
        }
        16 -> {
          imageTags = nullableEmbyImageTagAdapter.fromJson(reader)
        }
        17 -> {
          layoutType = nullableMediaLayoutTypeAdapter.fromJson(reader)
        }
        18 -> {
          // The JSON key BackdropImageTags is stored in backdropTags, using the same list adapter
          // as Genres.
          backdropTags = nullableListOfStringAdapter.fromJson(reader)
        }
        19 -> {
          runTimeTicks = nullableLongAdapter.fromJson(reader)
        }
        20 -> {
          primaryImageAspectRatio = nullableFloatAdapter.fromJson(reader)
        }
        21 -> {
          communityRating = nullableFloatAdapter.fromJson(reader)
        }
        22 -> {
          primaryImageItemId = nullableStringAdapter.fromJson(reader)
        }
        23 -> {
          primaryImageTag = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name leaves the reader at the next key or at the
          // closing brace.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The model is built only after the whole object has been consumed. An empty object gives a
    // model with every field null.
    return EmbyMediaModel(
        id = id,
        name = name,
        overview = overview,
        productionYear = productionYear,
        endDate = endDate,
        type = type,
        seriesId = seriesId,
        seriesName = seriesName,
        seasonId = seasonId,
        seasonName = seasonName,
        indexNumber = indexNumber,
        parentIndexNumber = parentIndexNumber,
        dateCreated = dateCreated,
        genres = genres,
        actors = actors,
        userData = userData,
        imageTags = imageTags,
        layoutType = layoutType,
        backdropTags = backdropTags,
        runTimeTicks = runTimeTicks,
        primaryImageAspectRatio = primaryImageAspectRatio,
        communityRating = communityRating,
        primaryImageItemId = primaryImageItemId,
        primaryImageTag = primaryImageTag
    )
  }

  public override fun toJson(writer: JsonWriter, value: EmbyMediaModel?) {
    // Only the top-level value must be non-null. Null fields inside it are still passed to their
    // delegates.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each name is written before its value. For a null field, whether the name and null appear in
    // the output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("Id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("Name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("Overview")
    nullableStringAdapter.toJson(writer, value.overview)
    writer.name("ProductionYear")
    nullableStringAdapter.toJson(writer, value.productionYear)
    writer.name("EndDate")
    nullableStringAdapter.toJson(writer, value.endDate)
    writer.name("Type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("SeriesId")
    nullableStringAdapter.toJson(writer, value.seriesId)
    writer.name("SeriesName")
    nullableStringAdapter.toJson(writer, value.seriesName)
    writer.name("SeasonId")
    nullableStringAdapter.toJson(writer, value.seasonId)
    writer.name("SeasonName")
    nullableStringAdapter.toJson(writer, value.seasonName)
    writer.name("IndexNumber")
    nullableIntAdapter.toJson(writer, value.indexNumber)
    writer.name("ParentIndexNumber")
    nullableIntAdapter.toJson(writer, value.parentIndexNumber)
    writer.name("DateCreated")
    nullableStringAdapter.toJson(writer, value.dateCreated)
    writer.name("Genres")
    nullableListOfStringAdapter.toJson(writer, value.genres)
    // actors is written back under People, the key fromJson reads it from, so output read back
    // restores the same field.
    writer.name("People")
    nullableListOfEmbyActorModelAdapter.toJson(writer, value.actors)
    writer.name("UserData")
    nullableEmbyUserDataAdapter.toJson(writer, value.userData)
    writer.name("ImageTags")
    nullableEmbyImageTagAdapter.toJson(writer, value.imageTags)
    writer.name("LayoutType")
    nullableMediaLayoutTypeAdapter.toJson(writer, value.layoutType)
    // backdropTags goes out under BackdropImageTags, matching index 18 in options.
    writer.name("BackdropImageTags")
    nullableListOfStringAdapter.toJson(writer, value.backdropTags)
    writer.name("RunTimeTicks")
    nullableLongAdapter.toJson(writer, value.runTimeTicks)
    writer.name("PrimaryImageAspectRatio")
    nullableFloatAdapter.toJson(writer, value.primaryImageAspectRatio)
    writer.name("CommunityRating")
    nullableFloatAdapter.toJson(writer, value.communityRating)
    writer.name("PrimaryImageItemId")
    nullableStringAdapter.toJson(writer, value.primaryImageItemId)
    writer.name("PrimaryImageTag")
    nullableStringAdapter.toJson(writer, value.primaryImageTag)
    writer.endObject()
  }
}
