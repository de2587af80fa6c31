// Stand-in for the TrackItem of the libmpv wrapper (top.bravelix.lib.mpv), a native library no
// registry serves: one audio, video or subtitle track as the engine lists it.
package top.bravelix.lib.mpv

data class TrackItem(
    val id: String,
    val type: String,
    val title: String? = null,
    val lang: String? = null,
    val selected: Boolean = false,
    /** The file or address of a track added from outside the played file. */
    val external: String? = null,
)
