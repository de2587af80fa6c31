/*
 * Sorts home-section items by descending timestamp, so 9 comes before 5.
 */
package top.bravelix.app.iplay.ex.ui.page.home

private class HomeSectionItemTimestampComparator : Comparator<HomeSectionItem> {
    override fun compare(a: HomeSectionItem, b: HomeSectionItem): Int {
        return b.timestamp.compareTo(a.timestamp)
    }
}
