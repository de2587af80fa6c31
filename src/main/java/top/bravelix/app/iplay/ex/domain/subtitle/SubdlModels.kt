package top.bravelix.app.iplay.ex.domain.subtitle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A subtitle search's answer: the titles that matched and their subtitles, or an error. */
@JsonClass(generateAdapter = true)
data class SubdlSearchResponse(
    val status: Boolean,
    val results: List<SubdlResult>? = null,
    val subtitles: List<SubdlSubtitle>? = null,
    val error: String? = null,
)

/** A title the search matched. */
data class SubdlResult(
    @Json(name = "sd_id") val sdId: Int? = null,
    val type: String? = null,
    val name: String? = null,
    val year: Int? = null,
)

/** One subtitle file; url is the download path, relative to the service or absolute. */
@JsonClass(generateAdapter = true)
data class SubdlSubtitle(
    val sdId: Int? = null,
    val type: String? = null,
    val name: String? = null,
    val releaseName: String? = null,
    val lang: String? = null,
    val author: String? = null,
    val url: String,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val comment: String? = null,
    val hearingImpaired: Boolean? = null,
    val rating: Double? = null,
    val downloadCount: Int? = null,
    val fullSeason: Boolean? = null,
)
