package top.bravelix.app.iplay.common.type

/**
 * Whether the players decode on the hardware codec or in software.
 */
enum class VideoDecodeType {
    Hardware,
    Software
}
