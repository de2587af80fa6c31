package top.bravelix.app.iplay.common.type

/**
 * How a row of media cards is drawn. PageSource scripts select it by position, so the order is part
 * of their format.
 */
enum class MediaLayoutType {
    Poster,
    Backdrop,
    EpisodeDetail,
    None
}
