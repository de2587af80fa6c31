/*
 * Orders player cache ranges by their start value, smallest first; their ends are ignored.
 */
package top.bravelix.app.iplay.ex.ui.player

import top.bravelix.app.iplay.view.player.PlayerCacheRange

class PlayerCacheRangeStartComparator : Comparator<PlayerCacheRange> {
    override fun compare(o1: PlayerCacheRange, o2: PlayerCacheRange) =
        compareValues(o1.start, o2.start)
}
