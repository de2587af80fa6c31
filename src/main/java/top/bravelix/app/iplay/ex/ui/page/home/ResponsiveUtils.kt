/*
 * Maps a device configuration to fixed presentation values by switching on its device type; the
 * functions keep no state and can be called in any order.
 */
package top.bravelix.app.iplay.ex.ui.page.home

object ResponsiveUtils {
    /**
     * The first value is the larger one for TV and Desktop and the smaller one for Phone and
     * Tablet.
     */
    fun getOptimalImageSize(deviceConfig: DeviceConfig): Pair<Int, Int> {
        return when (deviceConfig.type) {
            DeviceType.Phone -> Pair(1080, 1920)
            DeviceType.Tablet -> Pair(1440, 2560)
            DeviceType.TV -> Pair(1920, 1080)
            DeviceType.Desktop -> Pair(2560, 1440)
        }
    }

    fun shouldShowCompactUI(deviceConfig: DeviceConfig): Boolean {
        // Only a phone in landscape gets compact UI, so a landscape tablet does not.
        return deviceConfig.type == DeviceType.Phone && deviceConfig.isLandscape
    }

    fun getAnimationDuration(deviceConfig: DeviceConfig): Int {
        return when (deviceConfig.type) {
            DeviceType.Phone -> 300
            DeviceType.Tablet -> 400
            DeviceType.TV -> 500
            DeviceType.Desktop -> 350
        }
    }
}
