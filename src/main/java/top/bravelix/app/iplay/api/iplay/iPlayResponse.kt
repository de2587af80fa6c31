package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Json

/**
 * The envelope of every iPlay answer: a status code (200 on success), a message and the data.
 */
data class iPlayResponse<T>(
    @Json(name = "code") val status: Int? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "data") val data: T? = null,
) {
    val code: Int
        get() = status ?: 0
}
