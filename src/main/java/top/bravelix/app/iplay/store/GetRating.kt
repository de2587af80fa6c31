/*
 * Fetches ratings for a batch of medias in one call, using comma-joined ids and types. Each rating
 * map is stored on the media at the same position.
 */
package top.bravelix.app.iplay.store

import java.util.function.Consumer
import top.bravelix.app.iplay.model.MediaModel

internal suspend fun loadRating(
    medias: List<MediaModel>,
    store: SiteStore,
    completion: Consumer<List<Map<String, Float>>>?
) {
    // A Movie and an Episode give "movie,show"; every type other than Movie counts as a show.
    val type = medias.joinToString(",") { if (it.type == "Movie") "movie" else "show" }
    val ids = medias.joinToString(",") { it.id.toString() }
    val ratings = store.ratingApi?.getRating(ids, type)
    // getOrNull drops ratings past the end of medias; a null result skips the completion.
    if (ratings != null) {
        // Ratings come back in the same order as the requested medias
        ratings.forEachIndexed { i, v ->
            medias.getOrNull(i)?.ratings = v
        }
        completion?.accept(ratings)
    }
}
