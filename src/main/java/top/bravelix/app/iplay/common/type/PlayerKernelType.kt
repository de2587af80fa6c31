package top.bravelix.app.iplay.common.type

/**
 * The player engine that plays a source.
 */
enum class PlayerKernelType {
    MPV,
    EXO,
    VLC
}
