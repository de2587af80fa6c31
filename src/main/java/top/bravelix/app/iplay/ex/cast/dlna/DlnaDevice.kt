package top.bravelix.app.iplay.ex.cast.dlna

/**
 * A renderer found on the network. The UDN is unique per device, so it serves as the id.
 */
data class DlnaDevice(
    val uniqueDeviceName: String,
    val friendlyName: String,
    val location: String,
    val avTransportControlUrl: String,
) {
    val id: String
        get() = uniqueDeviceName
}
