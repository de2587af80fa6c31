package top.bravelix.app.iplay.ex.ui.page.musicplayer

// Queue rows share a single content type, so null is returned for every index.
internal class QueueRolloutContentType(
    private val items: List<AudioTrack>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range position, like the key.
        items[index]
        return null
    }
}
