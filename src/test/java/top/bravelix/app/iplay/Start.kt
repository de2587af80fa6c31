package top.bravelix.app.iplay

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.view.PixelCopy
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import androidx.compose.runtime.snapshots.Snapshot
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import top.bravelix.app.icast.LoopbackRenderer
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.ui.page.local.TestVideos
import java.io.File
import stubs.mediaserver.MediaServer
import java.time.Duration

/**
 * The program's start under Robolectric (see README): the platform creates the App from the manifest, then each
 * launcher activity (or the one that takes the intent given as -Dstart.intent) is started, left to settle, and a
 * screenshot of it is saved under app/target/start/. Surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Start {
    @Suppress("DEPRECATION") // onBackPressed: the back the system gives
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        println("Started ${app.javaClass.name}")
        if (StartPageSource.enabled) StartPageSource.addSite(app)
        // SSDP stays on this machine: the iCast renderer and the cast client search on loopback.
        GlobalContext.get().get<PlayerPreferences>().dlnaSsdpInterface.set("lo")
        // -Dstart.browse=true: a site on the stand-in media server, and a walk through its pages (StartBrowse).
        val browse = if (System.getProperty("start.browse") == "true") StartBrowse() else null
        // A folder of small videos for the local media screens (folders, local files, playlists).
        listOf("Movies/Sample 1.mp4", "Movies/Sample 2.mp4", "Movies/Trips/Beach.mp4")
            .forEach { TestVideos.write(File(Environment.getExternalStorageDirectory(), it)) }
        // -Dstart.qualifiers (e.g. +h2600dp) shows more of long screens.
        System.getProperty("start.qualifiers")?.takeIf { it.isNotBlank() }?.let { RuntimeEnvironment.setQualifiers(it) }
        // -Dstart.clicks="Account,Settings,Gesture,back,...": in the main screen (or the activity the intent opens), taps each label in turn (a text,
        // a description or its start, a click label), or goes back, and saves a screenshot after each.
        var clicks = System.getProperty("start.clicks").orEmpty().split(',').filter { it.isNotBlank() }
        // The stand-in media server (stubs/mediaserver): a site of any kind logs in at this address.
        val media = MediaServer().start()
        println("Media server (Emby, Jellyfin, own API): ${media.baseUrl}  user: ${media.user}  password: ${media.password}")
        val given = System.getProperty("start.intent").orEmpty()
        val intents = if (given.isNotBlank()) {
            listOf(Intent(Intent.ACTION_VIEW, Uri.parse(given)).setPackage(app.packageName))
        } else {
            app.packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
            ).map { Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, it.activityInfo.name) }
        }
        if (intents.isEmpty()) println("No launcher activity is joined yet")
        val queue = ArrayDeque(intents)
        while (queue.isNotEmpty()) {
            val intent = queue.removeFirst()
            val name = intent.component?.className
                ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
                ?: error("No activity takes $intent")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent.setClassName(app, name)).setup().get()
            // A service the activity starts (the iCast renderer) is started as the platform would, with real time
            // to open its sockets.
            generateSequence { shadowOf(app).nextStartedService }.forEach { service ->
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(service.component!!.className) as Class<Service>, service).create().startCommand(0, 1)
                repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
                println("Started ${service.component!!.className}")
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            val file = File("target/start/${type.simpleName}.png")
            screenshot(activity, file)
            println("Started $name; screenshot: ${file.absolutePath}")
            if (activity is MainActivity) browse?.walk(activity) { screenshot(activity, File("target/start/$it.png")) }
            if (activity is MainActivity || given.isNotBlank()) clicks.forEachIndexed { i, label ->
                if (label == "back") activity.onBackPressed() else tap(label)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                val shot = File("target/start/${type.simpleName}-${i + 1}-${label.replace(' ', '_')}.png")
                screenshot(activity, shot)
                println("After $label: ${shot.absolutePath}")
            }
            if (activity is MainActivity || given.isNotBlank()) clicks = emptyList()
            // An activity the started one opens (the link router opens the player) is started in turn.
            // Intents for the system (the permission dialog) are not the program's.
            generateSequence { shadowOf(activity).nextStartedActivity }
                .filter { (it.component?.packageName ?: it.`package` ?: app.packageName) == app.packageName }
                .forEach { queue.add(it) }
        }
        if (StartPageSource.enabled) StartPageSource.tour(app, ::screenshot)
        // Network shares (FTP, WebDAV, SMB) saved, browsed and played from, a stream link, auto-connect (StartNetwork);
        // before the player tour: after its site, a new main screen did not settle here.
        if (given.isBlank() && browse == null && !StartPageSource.enabled) StartNetwork.run(app, ::screenshot)
        // The video player against the stand-in media server (URL, iplay link, a site's item); the plain start only,
        // as after the browse walk a new main screen over the site's home does not settle under Robolectric.
        if (given.isBlank() && browse == null) PlayerStart.run(app, ::screenshot)
        // Drives and cloud sync against WebDAV and the drive stand-ins.
        StartDrives.run(app)
    }

    private fun tap(label: String) {
        fun nodes(view: View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Every window's screen, the newest first: a dialog's choices over the screen that opened it.
        val all = LoopbackRenderer.windows().reversed().flatMap(::nodes)
        // A text that reads the label first, as a person would pick it.
        val node = all.firstOrNull { SemanticsActions.OnClick in it.config && it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } }
            ?: all.firstOrNull { node ->
            val names = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
                listOfNotNull(node.config.getOrNull(SemanticsActions.OnClick)?.label)
            SemanticsActions.OnClick in node.config && names.any { it == label || it.startsWith(label) }
        } ?: error("Nothing to tap named $label")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        Snapshot.sendApplyNotifications()
    }

    private fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Through the hardware renderer (robolectric.screenshot.hwrdr.native), which draws the screens' shaders.
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
