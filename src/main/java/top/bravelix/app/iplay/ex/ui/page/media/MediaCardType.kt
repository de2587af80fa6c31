/*
 * Sorts a media model into one of four card kinds by checking its type in a fixed order.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.model.MediaModel

enum class MediaCardType {
    Episode, Season, Movie, Series;

    companion object {
        fun fromMediaModel(media: MediaModel): MediaCardType {
            // Episode is checked before season, then movie, then series, and a model that matches
            // none of these becomes Movie.
            return if (media.isEpisode()) Episode
            else if (media.isSeason()) Season
            else if (media.isMovie()) Movie
            else if (media.isSeries()) Series
            else Movie
        }
    }
}
