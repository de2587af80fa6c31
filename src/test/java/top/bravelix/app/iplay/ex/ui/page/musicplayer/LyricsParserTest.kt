/*
 * Checks LyricsParser and LyricsUtils on one LRC text that has tags, a two-stamp line, an untimed
 * line and two lines at the same time.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LyricsParserTest {
    private val lrc = """
        [ti:Song]
        [ar:Singer]
        [al:Album]
        [offset:250]
        [00:12.5][01:02.34]Chorus
        [00:05.045]Intro
        plain words
        [00:12.50]Second
    """.trimIndent()

    @Test
    fun parsesTimestampsAndSortsStably() {
        // Stamps read as minutes, seconds and a fraction: [00:05.045] is 5045 ms, [00:12.5] is
        // 12500 ms and [01:02.34] is 62340 ms. The offset of 250 is not added.
        val lines = LyricsParser.parseLrcContent(lrc)
        // Tags are dropped, untimed text sits at 0, a two-stamp line gives two lines, equal times keep file order.
        assertEquals(
            listOf(0L to "plain words", 5045L to "Intro", 12500L to "Chorus", 12500L to "Second", 62340L to "Chorus"),
            lines.map { it.timestamp to it.text },
        )
        // Without the untimed line the first time is 5045, so 1000 ms finds no line.
        assertEquals(-1, LyricsUtils.findCurrentLyricIndex(lines.drop(1), 1000))
        // 20000 falls between Second (12500) and Chorus (62340), giving index 3.
        assertEquals(3, LyricsUtils.findCurrentLyricIndex(lines, 20000))
        assertEquals(4, LyricsUtils.findCurrentLyricIndex(lines, 70000))
    }

    @Test
    fun readsMetadataAndWritesLrc() {
        val metadata = LyricsParser.extractLrcMetadata(lrc)
        assertEquals(LrcMetadata(title = "Song", artist = "Singer", album = "Album", offset = 250), metadata)

        // 62345 ms prints as 01:02.34, with the last 5 ms dropped.
        val text = LyricsParser.toLrcFormat(listOf(LyricLine(62345, "b"), LyricLine(1000, "a")), metadata)
        assertTrue(text.startsWith("[ti:Song]\n[ar:Singer]\n[al:Album]\n[offset:250]\n\n"))
        // Centiseconds, truncated, in time order.
        assertTrue(text.endsWith("[00:01.00]a\n[01:02.34]b\n"))
    }

    @Test
    fun plainTextAndValidity() {
        // The blank line is skipped, and the two text lines sit 3000 ms apart.
        assertEquals(listOf(0L, 3000L), LyricsParser.parsePlainTextLyrics("one\n\n two ").map { it.timestamp })
        assertTrue(LyricsParser.isValidLrcFormat(lrc))
        assertFalse(LyricsParser.isValidLrcFormat("[ti:Only tags]\nno times"))
        assertEquals(emptyList<LyricLine>(), LyricsParser.parseLrcContent("  "))
    }
}
