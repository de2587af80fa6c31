package top.bravelix.app.iplay

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.Repository.NetworkRepository
import androidx.navigation3.runtime.NavBackStack
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection
import top.bravelix.app.iplay.ex.domain.network.NetworkProtocol
import top.bravelix.app.iplay.ex.ui.page.local.TestVideos
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.DavShare
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.FtpShare
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.NetworkBrowserScreen
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.NetworkStreamingScreen
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.NetworkStreamingViewModel
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.SmbShare
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.ui.player.awaitOpen

/**
 * Network streaming in the start: FTP (Apache FtpServer), WebDAV (the tests' server) and SMB (Debian's smbd) on
 * 127.0.0.1 over temp folders, user / secret (root / secret for SMB). A connection to each is saved through the
 * connections screen's model (as the add sheet does) and connected; then, on the connections screen, each is browsed
 * (its share, then Movies) and a video of it played through the stream proxy; a stream link is typed there and
 * played; last, one connection is marked auto-connect and a new main screen connects it.
 */
object StartNetwork {
    fun run(app: Application, screenshot: (Activity, File) -> Unit) {
        val shares = listOf(NetworkProtocol.FTP to FtpShare(), NetworkProtocol.WEBDAV to DavShare(), NetworkProtocol.SMB to SmbShare())
        val media = MediaServer().start()
        val repository = KoinJavaComponent.get<NetworkRepository>(NetworkRepository::class.java)
        try {
            // Activities asked for before are not this part's.
            while (shadowOf(app).nextStartedActivity != null) Unit
            val model = NetworkStreamingViewModel(app)
            for ((protocol, share) in shares) {
                TestVideos.write(File(share.root, "Movies/Harbor.mp4"))
                println("Network share $protocol on 127.0.0.1:${share.port} over ${share.root}")
                model.addConnection(
                    NetworkConnection(
                        name = "$protocol (start)", protocol = protocol, host = "127.0.0.1", port = share.port,
                        username = if (protocol == NetworkProtocol.SMB) "root" else "user", password = "secret",
                        // An SMB connection's path starts with the share's name.
                        path = if (protocol == NetworkProtocol.SMB) "/share" else "/",
                    )
                )
            }
            settle { model.connections.value.size < shares.size }
            val saved = model.connections.value
            saved.forEach(model::connect)
            settle { saved.any { model.connectionStatuses.value[it.id]?.isConnecting == true } }
            saved.forEach { println("Network connection ${it.name}: ${model.connectionStatuses.value[it.id]?.let { s -> s.error ?: "connected".takeIf { s.isConnected } } ?: "not connected"}") }

            // The connections screen and the browser, pushed on its back stack, in an activity of their own: once the
            // main screen's site menu opened, the looper did not settle here.
            val stack = NavBackStack<Screen>(NetworkStreamingScreen)
            val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
            val screen = host.get()
            screen.setContent { CompositionLocalProvider(LocalBackStack provides stack) { stack.last().Content() } }
            settle(1000) { false }
            screenshot(screen, File("target/start/Network.png"))
            for (connection in saved) {
                tap(screen, connection.name)
                settle(2000) { false }
                screenshot(screen, File("target/start/Network-${connection.protocol}.png"))
                tap(screen, "Movies")
                settle(2000) { false }
                screenshot(screen, File("target/start/Network-${connection.protocol}-Movies.png"))
                println("Network browse ${connection.name}: ${stack.map { (it as? NetworkBrowserScreen)?.currentPath }.drop(1)}")
                tap(screen, "Harbor.mp4")
                settle { shadowOf(app).peekNextStartedActivity() == null }
                play(app, "Network-${connection.protocol}-Harbor", screenshot)
                repeat(2) { stack.removeLastOrNull(); settle(1000) { false } }
            }

            // A typed stream link, played as StreamLinkSection's onPlayLink does.
            val link = "${media.baseUrl}/Videos/m-harbor/stream.mp4?Static=true"
            val field = nodes(screen.window.decorView).first { SemanticsActions.SetText in it.config && it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == "Stream URL" } }
            field.config[SemanticsActions.SetText].action!!(AnnotatedString(link))
            settle(500) { false }
            tap(screen, "Add Stream")
            settle { shadowOf(app).peekNextStartedActivity() == null }
            play(app, "Network-link", screenshot)

            // Auto-connect at the next start: marked as the card's switch does, every connection disconnected and the
            // main screen started anew.
            val auto = saved.first { it.protocol == NetworkProtocol.WEBDAV }
            model.updateConnection(auto.copy(autoConnect = true))
            saved.forEach(model::disconnect)
            host.pause().stop().destroy()
            val next = Robolectric.buildActivity(MainActivity::class.java).setup()
            settle { auto.id !in repository.connectedIds.value }
            val stamped = runBlocking { repository.getById(auto.id) }?.lastConnected
            println("Network auto-connect at the next start: ${auto.name} " +
                (if (auto.id in repository.connectedIds.value) "connected (last connected $stamped)" else "not connected") +
                "; connected: ${saved.filter { it.id in repository.connectedIds.value }.map { it.name }}")
            screenshot(next.get(), File("target/start/Network-autoconnect-main.png"))
            val again = Robolectric.buildActivity(ComponentActivity::class.java).setup()
            again.get().setContent { CompositionLocalProvider(LocalBackStack provides NavBackStack<Screen>(NetworkStreamingScreen)) { NetworkStreamingScreen.Content() } }
            settle(1000) { false }
            screenshot(again.get(), File("target/start/Network-autoconnect.png"))
            again.pause().stop().destroy()
            next.pause().stop().destroy()
        } finally {
            shares.forEach { it.second.stop() }
            media.stop()
        }
    }

    /** The player the app asked for, opened and left to run a moment. */
    private fun play(app: Application, name: String, screenshot: (Activity, File) -> Unit) {
        val intent = shadowOf(app).nextStartedActivity ?: return println("$name: no player started")
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        awaitOpen(player.get())
        settle(1000) { false }
        screenshot(player.get(), File("target/start/$name.png"))
        println("Played ${intent.dataString}: duration ${player.get().player.duration()} s; screenshot target/start/$name.png")
        player.pause().stop().destroy()
    }

    /** Taps the node that reads the label. */
    private fun tap(activity: Activity, label: String) {
        val all = nodes(activity.window.decorView).filter { SemanticsActions.OnClick in it.config }
        fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
        val node = all.firstOrNull { label in texts(it) } ?: error("Nothing to tap named $label among ${all.map(::texts)}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        Snapshot.sendApplyNotifications()
    }

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    // Answers come on other threads and are posted to the main looper; at least `least` ms pass.
    private fun settle(least: Long = 0, busy: () -> Boolean) {
        val start = System.currentTimeMillis()
        do {
            // Not idle(): the started screens may keep an animation running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        } while ((busy() || System.currentTimeMillis() - start < least) && System.currentTimeMillis() - start < 10_000)
    }
}
