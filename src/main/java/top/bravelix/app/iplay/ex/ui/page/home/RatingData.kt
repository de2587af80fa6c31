/*
 * Each rating source wraps a Float score and turns it into displayValue once, at construction, so
 * callers can show the text without knowing the source.
 */
package top.bravelix.app.iplay.ex.ui.page.home

sealed class RatingData(val displayValue: String) {
    data class Community(val value: Float) : RatingData(String.format("%.1f", value))
    data class IMDB(val value: Float) : RatingData(String.format("%.1f", value))
    data class Metascore(val value: Float) : RatingData(String.format("%.0f", value))
    /**
     * Uses Float.toString, not format, so 87f shows as "87.0%".
     */
    data class RottenTomatoes(val value: Float) : RatingData("$value%")
    data class TMDB(val value: Float) : RatingData(String.format("%.1f", value))
    data class Trakt(val value: Float) : RatingData(String.format("%.1f", value))
}
