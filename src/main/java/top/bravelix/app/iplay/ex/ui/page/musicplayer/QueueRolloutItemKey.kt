package top.bravelix.app.iplay.ex.ui.page.musicplayer

// Maps a queue position to the key built from its index and track.
internal class QueueRolloutItemKey(
    private val key: (Int, AudioTrack) -> Any,
    private val items: List<AudioTrack>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
