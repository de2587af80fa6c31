package top.bravelix.app.iplay.ex.ui.player

/**
 * Where the player removes colour banding: not at all, in a CPU video filter, or in the GPU renderer.
 */
enum class Debanding {
    None,
    CPU,
    GPU,
}
