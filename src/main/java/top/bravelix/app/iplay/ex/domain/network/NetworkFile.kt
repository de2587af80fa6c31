package top.bravelix.app.iplay.ex.domain.network

/**
 * One entry of a share's folder; path is absolute within the server (starts with "/").
 */
data class NetworkFile(
    val name: String,
    val path: String,
    val isDirectory: Boolean,
    val size: Long = 0,
)
