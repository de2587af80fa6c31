package top.bravelix.app.iplay.ex.ui.page.home

import kotlin.random.Random

/**
 * Mock data generation for ratings and media information.
 * This is used to create sample rating data for demonstration purposes.
 */
object MockRatings {
    
    /**
     * Generate mock rating data for demonstration.
     */
    fun generateSampleRatings(mediaType: String): Map<String, Float> {
        // Matching is exact and case-sensitive. Any other type gets only a tmdb score.
        // rotten_tomatoes is on a 0–100 scale, while the others are on 0–10.
        return when (mediaType) {
            "Movie" -> mapOf(
                "imdb" to 7.8f,
                "tmdb" to 8.2f,
                "rotten_tomatoes" to 85f
            )
            "Series" -> mapOf(
                "imdb" to 8.5f,
                "tmdb" to 8.9f,
                "trakt" to 8.1f
            )
            else -> mapOf("tmdb" to 7.5f)
        }
    }
    
    /**
     * Generate a community rating for demonstration.
     */
    fun generateCommunityRating(): Double {
        // Lower bound inclusive, upper exclusive; a new value on every call.
        return Random.nextDouble(6.0, 9.0)
    }
}
