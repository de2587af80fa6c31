package top.bravelix.app.iplay.ex.domain.network

/**
 * Stored by name (NetworkProtocolConverter), so renaming a constant breaks saved connections.
 */
enum class NetworkProtocol(val defaultPort: Int) {
    SMB(445),
    FTP(21),
    WEBDAV(80),
}
