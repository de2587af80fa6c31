package top.bravelix.app.iplay

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.IPlaySchemeRouterActivity
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.preferences.PlayerButton
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginUiState
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginViewModel
import top.bravelix.app.iplay.ex.ui.page.media.MediaViewModel
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.ui.player.awaitOpen
import top.bravelix.app.iplay.ex.ui.player.awaitTrue
import top.bravelix.app.iplay.ex.ui.player.openFrameSheet
import top.bravelix.app.iplay.ex.ui.player.stepFrame
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * The video player's part of the start, against the stand-in media server: its video as a URL (with
 * the server's subtitle and a danmaku file) playing by itself, paused, sought, sped up and played again through the controls, left
 * and reopened where it was with the controls' buttons changed as the layout editor changes them, its frame sheet
 * stepping a frame on and back; as an iplay link through the link router; and as a site's item, whose
 * progress reports the server then shows in its resume list.
 */
object PlayerStart {
    fun run(app: Application, screenshot: (Activity, File) -> Unit) {
        val server = MediaServer().start()
        try {
            val video = "${server.baseUrl}/Videos/m-harbor/stream.mp4?Static=true"
            val danmaku = File(app.cacheDir, "comments.xml").apply {
                writeText("""<i><d p="0.2,1,25,16776960">Hello from the danmaku file</d><d p="0.4,5,25,65280">Top comment</d></i>""")
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(video))
                .putExtra("title", "Harbor Lights")
                .putExtra(IPlayPlaybackQueryUtil.EXTRA_SUBTITLE_URL, "${server.baseUrl}/Videos/m-harbor/m-harbor/Subtitles/2/0/Stream.srt")
                .putExtra(IPlayPlaybackQueryUtil.EXTRA_SUBTITLE_NAME, "English")
                .putExtra(IPlayPlaybackQueryUtil.EXTRA_COMMENT_URL, danmaku.path)
            val playerPreferences = org.koin.java.KoinJavaComponent.get<PlayerPreferences>(PlayerPreferences::class.java)
            val first = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
            val player = first.get()
            awaitOpen(player)
            val opened = player.player.progress()
            awaitTrue { player.viewModel.danmakuComments.value.isNotEmpty() }
            // The overlay shows comments from the next position report on.
            idle(1200)
            screenshot(player, File("target/start/PlayerActivity-url.png"))
            println("Player (URL): kernel ${playerPreferences.playerKernel.get()}, playing by itself from $opened s to ${player.player.progress()} s, " +
                "duration ${player.player.duration()} s, speed ${player.player.speed()}, subtitles ${player.player.subtitles()}, " +
                "danmaku ${player.viewModel.danmakuComments.value.map { it.text }}")
            player.viewModel.pauseUnpause()
            player.viewModel.seekTo(2)
            player.viewModel.setSpeed(1.5f)
            println("Player controls: paused ${player.viewModel.paused.value}, position ${player.player.progress()} s, speed ${player.player.speed()}")
            player.viewModel.pauseUnpause()
            awaitTrue { player.player.progress() > 2 }
            println("Player controls, played again: paused ${player.viewModel.paused.value}, position ${player.player.progress()} s")
            first.pause().stop().destroy()
            // A layout change, as the control layout editor makes it: the reopened player shows these buttons.
            playerPreferences.run {
                topRightButtons.set(listOf(PlayerButton.SNAPSHOT, PlayerButton.DANMAKU, PlayerButton.PLAYBACK_SPEED))
                portraitBottomButtons.set(listOf(PlayerButton.FRAME_NAVIGATION, PlayerButton.SUBTITLES, PlayerButton.LOCK_CONTROLS))
            }
            val again = Robolectric.buildActivity(PlayerActivity::class.java, Intent(intent)).setup().get()
            awaitOpen(again)
            println("Player reopened: resumes at ${again.player.progress()} s, speed ${again.player.speed()}")
            screenshot(again, File("target/start/PlayerActivity-resumed.png"))
            // The frame sheet (its Frames button is in the reopened controls): two steps on and one back, a frame each.
            val frames = listOf(openFrameSheet(again)) + listOf(true, true, false).map { stepFrame(again, it) }
            println("Player frame sheet (on, on, back): ${frames.joinToString(" -> ") { "%.3f s".format(it) }}")
            screenshot(again, File("target/start/PlayerActivity-frames.png"))

            val link = Uri.parse("iplay://play?type=url&url=" + Uri.encode(Base64.encodeToString(video.toByteArray(), Base64.NO_WRAP)))
            val router = Robolectric.buildActivity(IPlaySchemeRouterActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
            idle(2000)
            var next = shadowOf(router).nextStartedActivity
            // With the main screen running, the router hands the link to it, and it opens the player.
            if (next.component?.className == MainActivity::class.java.name) {
                val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
                idle(1000)
                next = shadowOf(main).nextStartedActivity ?: next
            }
            val linked = Robolectric.buildActivity(PlayerActivity::class.java, next).setup().get()
            awaitOpen(linked)
            println("Player (iplay link): ${linked.source?.medias?.firstOrNull()}, duration ${linked.player.duration()} s")

            playSiteItem(app, server)
        } finally {
            server.stop()
        }
    }

    private fun playSiteItem(app: Application, server: MediaServer) {
        val store = Bean.XGET(IAppStore::class.java)
        val before = store.sites.orEmpty().toSet()
        val login = SiteLoginViewModel(app)
        login.updateServerType(ServerType.Emby)
        login.updateServerUrl(server.baseUrl)
        login.updateUsername(server.user)
        login.updatePassword(server.password)
        login.validateAndLogin()
        awaitTrue { login.uiState.value is SiteLoginUiState.Success }
        val site = store.sites.orEmpty().singleOrNull { it !in before } ?: return println("Player (site item): no site added")
        try {
            store.switchSite(site)
            await<MediaModel?> { store.getDetail("m-harbor", it) }
            MediaViewModel.play(mapOf("id" to "m-harbor"), app)
            awaitTrue { shadowOf(app).peekNextStartedActivity() != null }
            val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            awaitOpen(player)
            player.player.seek(2)
            player.player.pause()
            idle(500)
            val resume = await<List<MediaModel>?> { store.getResume(it) }.orEmpty()
            println("Player (site item): ${player.source?.medias?.firstOrNull()}; the server's resume list: " +
                resume.map { "${it.name} at ${(it.userData?.playbackPositionTicks ?: 0) / 10_000_000} s" })
        } finally {
            store.removeSite(site)
            store.save()
        }
    }

    private fun <T> await(block: (java.util.function.Consumer<T>) -> Unit): T? {
        val result = AtomicReference<T>()
        block { result.set(it) }
        awaitTrue { result.get() != null }
        return result.get()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
