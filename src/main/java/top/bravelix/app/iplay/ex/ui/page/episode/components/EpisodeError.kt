/*
 * Models an episode page's failures as a closed set of cases, each carrying a message.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

/**
 * Being sealed, a when over these five cases can be exhaustive without an else branch.
 */
sealed class EpisodeError {
    data class DataNotFound(val message: String) : EpisodeError()
    data class NetworkError(val message: String, val hasCachedData: Boolean = false) : EpisodeError()
    data class ServerError(val message: String, val statusCode: Int? = null) : EpisodeError()
    data class InvalidParameters(val message: String) : EpisodeError()
    data class UnknownError(val message: String) : EpisodeError()
}
