package top.bravelix.app.iplay.common.model

import top.bravelix.app.iplay.api.emby.EmbyModel

/**
 * The duration as "1:02:05" or "45:10", or null when the item has none or it cannot be read.
 */
fun IMediaModel.getDurationFormatted(): String? {
    val text = duration?.trim()
    if (text.isNullOrEmpty()) return null
    val seconds = text.toDoubleOrNull()?.toLong() ?: isoSeconds(text) ?: return null
    if (seconds <= 0) return null
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

// Same text as the extension; both call forms occur in the screens.
@JvmName("getDurationFormattedOf")
fun getDurationFormatted(media: IMediaModel?): String? = media?.getDurationFormatted()

/**
 * The share of the duration that a playback position in ticks has reached, from 0 to 1; 0 when
 * the duration is unknown.
 */
fun IMediaModel.playedFraction(positionTicks: Long): Float {
    val text = duration?.trim().orEmpty()
    val seconds = text.toDoubleOrNull() ?: isoSeconds(text)?.toDouble() ?: return 0f
    if (seconds <= 0) return 0f
    return (positionTicks / (seconds * EmbyModel.EmbyPlaybackData.kIPLXSecond2TickScale)).toFloat().coerceIn(0f, 1f)
}

private fun isoSeconds(text: String): Long? {
    val match = Regex("^PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?$").find(text) ?: return null
    val (h, m, s) = match.destructured
    return (h.toLongOrNull() ?: 0) * 3600 + (m.toLongOrNull() ?: 0) * 60 + (s.toDoubleOrNull() ?: 0.0).toLong()
}
