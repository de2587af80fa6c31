/*
 * Maps a DeviceConfig to carousel height, corner radius, side padding and aspect ratio through
 * forDevice. Phones get a concrete height with a null ratio. Every other type leaves the height
 * unspecified and sets 16:9, so height and aspectRatio are never both set.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Responsive dimensions
data class CarouselDimensions private constructor(
    val height: Dp,
    val cornerRadius: Dp,
    val horizontalPadding: Dp,
    val aspectRatio: Float?
) {
    companion object {
        /**
         * The when expression has no else branch, so each DeviceType value needs its own branch.
         */
        fun forDevice(deviceConfig: DeviceConfig): CarouselDimensions {
            return when (deviceConfig.type) {
                // Height is five sevenths of screenHeightDp; for example, 700 gives 500 dp.
                DeviceType.Phone -> {
                    CarouselDimensions(
                        height = (deviceConfig.screenHeightDp * 5 / 7).dp,
                        cornerRadius = 0.dp,
                        horizontalPadding = 0.dp,
                        aspectRatio = null
                    )
                }
                // Tablet, TV and Desktop differ only in corner radius (16, 12 and 20 dp) and
                // horizontal padding (16, 48 and 24 dp).
                DeviceType.Tablet -> {
                    CarouselDimensions(
                        height = Dp.Unspecified,
                        cornerRadius = 16.dp,
                        horizontalPadding = 16.dp,
                        aspectRatio = 16f / 9f
                    )
                }
                DeviceType.TV -> {
                    CarouselDimensions(
                        height = Dp.Unspecified,
                        cornerRadius = 12.dp,
                        horizontalPadding = 48.dp,
                        aspectRatio = 16f / 9f
                    )
                }
                DeviceType.Desktop -> {
                    CarouselDimensions(
                        height = Dp.Unspecified,
                        cornerRadius = 20.dp,
                        horizontalPadding = 24.dp,
                        aspectRatio = 16f / 9f
                    )
                }
            }
        }
    }
}
