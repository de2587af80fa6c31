package top.bravelix.app.iplay.ex

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.view.player.media.SubtitleHttpMedia
import top.bravelix.app.iplay.view.player.media.VideoHttpMedia
import top.bravelix.app.iplay.view.player.option.HttpOption

@RunWith(RobolectricTestRunner::class)
class IPlayPlaybackQueryUtilTest {
    /**
     * The target media URL has one ordinary parameter, token, plus iplay. options for a User-Agent
     * header and an English subtitle whose URL is percent-encoded.
     */
    private val target = "https://media.test/v/movie.mkv?token=abc&iplay.http.User-Agent=UA1" +
        "&iplay.subtitle.url=https%3A%2F%2Fsubs.test%2Fa.srt&iplay.subtitle.name=English&iplay.subtitle.lang=en"

    // The link form the scheme router decodes: iplay://play?type=url&url=<base64>, options on the link itself too.
    private val link = Uri.Builder().scheme("iplay").authority("play")
        .appendQueryParameter("type", "url")
        .appendQueryParameter("url", Base64.encodeToString(target.toByteArray(), Base64.NO_WRAP))
        .appendQueryParameter("iplay.http.Referer", "https://ref.test/")
        .appendQueryParameter("iplay.window.title", "Movie")
        .build()

    @Test
    fun extractsLinkOptionsAndCarriesThemThroughAnIntent() {
        // The decoded target and the outer link are both passed to extract, so options from each
        // are read.
        val decoded = Uri.parse(String(Base64.decode(link.getQueryParameter("url"), Base64.DEFAULT)))
        val options = IPlayPlaybackQueryUtil.extract(decoded, link)

        // Only token stays on the URL; every iplay. parameter is taken off.
        assertEquals("https://media.test/v/movie.mkv?token=abc", options.url.toString())
        // The headers come from both sources: User-Agent from the target and Referer from the
        // link.
        assertEquals(mapOf("User-Agent" to "UA1", "Referer" to "https://ref.test/"), options.headers.toHeaderMap())
        assertEquals("Movie", options.windowTitle)
        assertEquals(listOf("https://subs.test/a.srt", "English", "en"), options.subtitle!!.let { listOf(it.url, it.name, it.value) })
        // No kernel option was given, so kernelType stays null.
        assertNull(options.kernelType)

        val intent = Intent(Intent.ACTION_VIEW)
        // applyToIntent sets the URL as the Intent's data, the window title as the title extra,
        // and the direct-launch flag checked below.
        IPlayPlaybackQueryUtil.applyToIntent(intent, options)
        assertEquals(options.url, intent.data)
        assertEquals("Movie", intent.getStringExtra("title"))
        assertTrue(intent.getBooleanExtra("iplay_schema_direct_launch", false))

        val back = IPlayPlaybackQueryUtil.fromIntentExtras(intent)!!
        assertEquals(options.url, back.url)
        assertEquals(options.headers.toHeaderMap(), back.headers.toHeaderMap())
        assertEquals("Movie", back.windowTitle)
        assertEquals(listOf("https://subs.test/a.srt", "English", "en"), back.subtitle!!.let { listOf(it.url, it.name, it.value) })

        // toPlayerSource yields one HTTP video media, one HTTP subtitle media and one HttpOption
        // that carries the headers.
        val source = back.toPlayerSource()
        assertEquals("https://media.test/v/movie.mkv?token=abc", source.medias.filterIsInstance<VideoHttpMedia>().single().url)
        assertEquals("https://subs.test/a.srt", source.medias.filterIsInstance<SubtitleHttpMedia>().single().url)
        assertEquals("UA1", source.options.filterIsInstance<HttpOption>().single().headers["User-Agent"])
    }

    @Test
    fun rewritesIPlaySchemesAndIgnoresBareIntents() {
        // iplays is read as https. The ordinary x=1 parameter stays, while the Cookie option
        // becomes a header.
        val options = IPlayPlaybackQueryUtil.extract(Uri.parse("iplays://host.test/a.mp4?x=1&iplay.http.Cookie=c"))
        assertEquals("https://host.test/a.mp4?x=1", options.url.toString())
        // headers compares equal to a flat list of names and values in turn, here Cookie then c.
        assertEquals(listOf("Cookie", "c"), options.headers)
        // A plain VIEW Intent carries none of the extras that applyToIntent sets, so it gives
        // null.
        assertNull(IPlayPlaybackQueryUtil.fromIntentExtras(Intent(Intent.ACTION_VIEW, Uri.parse("http://a.test/v.mp4"))))
    }

    @Test
    fun playLinkWithoutAGoodUrlOpensNothing() {
        // One link has no url parameter, and the other's url value is not a good target. Neither
        // link may start an activity.
        for (link in listOf("iplay://play?type=url", "iplay://play?type=url&url=a")) {
            val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            // The link is used as the assertion message, so a failure names the link that started
            // an activity.
            assertEquals(link, null, shadowOf(main.get()).nextStartedActivity)
            // Closed, and its pending frames run, so that none is left for the next test's screen.
            main.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
