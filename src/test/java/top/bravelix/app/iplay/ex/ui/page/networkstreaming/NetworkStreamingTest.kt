/*
 * Runs the network-streaming feature under Robolectric against FTP, WebDAV and SMB shares that
 * each test starts itself. Connections enter either through NetworkStreamingViewModel or straight
 * through the Koin-held NetworkRepository. Results are read from the model's state flows, the
 * repository, the intents the app starts, or the semantics tree of a screen hosted in a bare
 * activity. Each asynchronous step ends in awaitMain with a condition on that state. Shares
 * started by a test are kept in shares so tearDown can stop them, and Koin is stopped between
 * tests.
 */
package top.bravelix.app.iplay.ex.ui.page.networkstreaming

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation3.runtime.NavBackStack
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.Repository.NetworkRepository
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection
import top.bravelix.app.iplay.ex.domain.network.NetworkProtocol
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.local.TestVideos.awaitMain
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/**
 * Saved connections, browsing and playing through the stream proxy, a typed stream link and auto-connect at start, against FTP, WebDAV and SMB (samba) servers on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkStreamingTest {
    /**
     * Both are getters, so each use reads the current test's application and the Koin context it
     * started, not one captured when the instance was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val repository get() = KoinJavaComponent.get<NetworkRepository>(NetworkRepository::class.java)
    private val shares = mutableListOf<TestShare>()

    @After
    fun tearDown() {
        shares.forEach { it.stop() }
        stopKoin()
    }

    /**
     * The name defaults to the protocol's enum name, so a connection stays recognisable in
     * assertion messages.
     */
    private fun connection(share: TestShare, protocol: NetworkProtocol, password: String = "secret", name: String = protocol.name) =
        NetworkConnection(name = name, protocol = protocol, host = "127.0.0.1", port = share.port, username = "user", password = password)

    @Test
    fun savedConnectionsConnectWithStatusOrErrorAndAutoConnectSwitch() {
        val ftp = FtpShare().also(shares::add)
        val vm = NetworkStreamingViewModel(app)
        vm.addConnection(connection(ftp, NetworkProtocol.FTP, name = "good"))
        vm.addConnection(connection(ftp, NetworkProtocol.FTP, password = "wrong", name = "bad"))
        awaitMain { vm.connections.value.size == 2 }
        // This destructuring takes the first entry as bad and the second as good, so the model is
        // expected to list the later-added connection first.
        val (bad, good) = vm.connections.value

        vm.connect(good)
        vm.connect(bad)
        // Both connects run asynchronously, so the wait needs both outcomes at once: good
        // connected and bad carrying an error.
        awaitMain { vm.connectionStatuses.value[good.id]?.isConnected == true && vm.connectionStatuses.value[bad.id]?.error != null }
        assertTrue(vm.connectionStatuses.value.getValue(bad.id).error!!.contains("login failed"))

        vm.updateConnection(good.copy(autoConnect = true))
        vm.disconnect(good)
        vm.deleteConnection(bad)
        awaitMain { vm.connections.value.map { it.name } == listOf("good") && vm.connections.value[0].autoConnect }
        // A disconnected connection has no status entry at all, not an entry with isConnected
        // false.
        assertEquals(null, vm.connectionStatuses.value[good.id])
        // The flag is also checked in the repository, so it must have been persisted and not only
        // held in the model's state.
        assertEquals(listOf("good"), runBlocking { repository.getAutoConnectConnections() }.map { it.name })
    }

    @Test
    fun streamLinkPlaysInThePlayer() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // The screen reads its back stack from LocalBackStack, so a stack that starts on
            // NetworkStreamingScreen is provided around it.
            CompositionLocalProvider(LocalBackStack provides NavBackStack<Screen>(NetworkStreamingScreen)) {
                NetworkStreamingScreen.Content()
            }
        }
        val root = activity.window.decorView
        awaitMain { node(root, "Stream URL", SemanticsActions.SetText) != null }
        // An empty link is refused: the button is disabled.
        assertTrue(node(root, "Add Stream", SemanticsActions.OnClick)!!.config.contains(SemanticsProperties.Disabled))
        // Any non-empty link is enough to enable the button; the player is never expected to open
        // port 9.
        node(root, "Stream URL", SemanticsActions.SetText)!!.config[SemanticsActions.SetText].action!!(AnnotatedString("http://127.0.0.1:9/live.m3u8"))
        awaitMain { node(root, "Add Stream", SemanticsActions.OnClick)?.config?.getOrNull(SemanticsProperties.Disabled) == null }
        node(root, "Add Stream", SemanticsActions.OnClick)!!.config[SemanticsActions.OnClick].action!!()

        // nextStartedActivity removes the intent it returns, so it can be read only once.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals("http://127.0.0.1:9/live.m3u8", intent.dataString)
    }

    @Test
    fun browsesAShareAndPlaysAFileThroughTheProxy() {
        for ((share, protocol) in listOf(FtpShare() to NetworkProtocol.FTP, DavShare() to NetworkProtocol.WEBDAV, SmbShare() to NetworkProtocol.SMB)) {
            shares += share
            // An SMB connection's path starts with the share's name.
            val base = if (protocol == NetworkProtocol.SMB) "/share" else "/"
            val saved = connection(share, protocol).let { if (protocol == NetworkProtocol.SMB) it.copy(username = "root", path = base) else it }
            // Here the connection is stored straight in the repository, bypassing the connections
            // screen; the returned id is handed to each browser model.
            val id = runBlocking { repository.add(saved) }
            val top = NetworkBrowserViewModel(app, id, base)
            top.loadFiles()
            awaitMain { top.files.value.isNotEmpty() || top.error.value != null }
            // Passing the protocol name as the message makes a failure show which share broke.
            assertEquals(protocol.name, listOf("Movies" to true, "a.mp4" to false), top.files.value.map { it.name to it.isDirectory })

            // files[0] is Movies, because the assertion above fixed the order of the listing.
            val movies = NetworkBrowserViewModel(app, id, top.files.value[0].path)
            movies.loadFiles()
            awaitMain { movies.files.value.isNotEmpty() || movies.error.value != null }
            val video = movies.files.value.single()
            // Worked example: with base "/" the trimmed prefix is "", giving "/Movies/b.mp4"; with
            // "/share" the path is "/share/Movies/b.mp4"; either way the file is 3000 bytes.
            assertEquals(protocol.name, base.trimEnd('/') + "/Movies/b.mp4" to 3000L, video.path to video.size)

            movies.playVideo(video)
            var intent: android.content.Intent? = null
            // The intent is captured inside the condition because reading nextStartedActivity
            // consumes it.
            awaitMain { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
            val url = intent!!.dataString!!
            assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/b.mp4"))
            // A player seeking: the proxy answers the range from the share.
            val http = URL(url).openConnection() as HttpURLConnection
            http.setRequestProperty("Range", "bytes=1000-")
            assertEquals(206, http.responseCode)
            // For a 3000-byte file, "bytes=1000-" covers offsets 1000 to 2999, which is 2000
            // bytes, and the next line compares them with the same slice of the file on the share.
            assertEquals("bytes 1000-2999/3000", http.getHeaderField("Content-Range"))
            assertTrue(http.inputStream.use { it.readBytes() }.contentEquals(share.root.resolve("Movies/b.mp4").readBytes().copyOfRange(1000, 3000)))
        }
    }

    @Test
    fun autoConnectAtStartConnectsTheMarkedConnection() {
        val dav = DavShare().also(shares::add)
        // Three connections are made: good (right password, auto-connect), bad (wrong password,
        // auto-connect) and manual (right password, no auto-connect); repository.add yields their
        // ids.
        val (good, bad, manual) = runBlocking {
            listOf("secret" to true, "wrong" to true, "secret" to false)
                .map { (password, auto) -> repository.add(connection(dav, NetworkProtocol.WEBDAV, password).copy(autoConnect = auto)) }
        }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitMain { good in repository.connectedIds.value }
        // Exactly good is connected: bad fails its login and manual was never marked.
        assertEquals(setOf(good), repository.connectedIds.value)
        // Only a connection that logged in is stamped.
        assertEquals(listOf(true, false, false), listOf(good, bad, manual).map { runBlocking { repository.getById(it) }!!.lastConnected > 0 })
    }

    // A merged node carries the texts of its label and content.
    private fun node(root: View, label: String, action: SemanticsPropertyKey<*>): SemanticsNode? =
        nodes(root).firstOrNull { n -> action in n.config && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }

    /**
     * Layout is forced before the tree is read, so that nodes reflect the latest composition;
     * ViewGroups are walked recursively to reach every Compose root.
     */
    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
