package top.bravelix.app.iplay.common.type

/**
 * Album sort orders; each Reverse entry is its neighbour in descending order.
 */
enum class SortType {
    Name,
    NameReverse,
    DateAdded,
    DateAddedReverse,
    DateReleased,
    DateReleasedReverse
}
