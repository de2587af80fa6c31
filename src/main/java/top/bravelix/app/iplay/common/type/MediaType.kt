package top.bravelix.app.iplay.common.type

/**
 * What an album or a favourites page lists; AlbumScreen carries it by name.
 */
enum class MediaType {
    None,
    Movie,
    Series,
    Episode,
    Actor,
    MusicAlbum
}
