package top.bravelix.app.iplay.ex.ui.page.star

import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.common.type.MediaType

/**
 * Grid layout configuration for star screen
 * Calculates spanCount dynamically based on screen width and media type
 */
data class GridLayoutConfig(
    val itemWidth: Int,
    val spanCount: Int,
    val layoutType: MediaLayoutType,
) {
    companion object {
        /**
         * Calculate grid configuration based on screen width and media type
         * @param screenWidthDp Screen width in DP
         * @param mediaType Media type determines item width
         * @return GridLayoutConfig with calculated spanCount
         */
        fun calculate(
            screenWidthDp: Int,
            mediaType: MediaType
        ): GridLayoutConfig {
            // Episodes get wider cells for the backdrop layout; keep this in step with the
            // layoutType mapping below.
            val itemWidth = when (mediaType) {
                MediaType.Episode -> 174
                else -> 111
            }
            // Integer division floors: 360 dp gives 360/111 = 3 poster columns or 360/174 = 2
            // episode columns. Never fewer than one column, even below one item's width.
            val spanCount = (screenWidthDp / itemWidth).coerceAtLeast(1)

            val layoutType = when (mediaType) {
                MediaType.Episode -> MediaLayoutType.Backdrop
                else -> MediaLayoutType.Poster
            }

            return GridLayoutConfig(
                itemWidth = itemWidth,
                spanCount = spanCount,
                layoutType = layoutType
            )
        }
    }
}
