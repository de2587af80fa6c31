package top.bravelix.app.iplay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.view.PixelCopy
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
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
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        println("Started ${app.javaClass.name}")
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            val file = File("target/start/${type.simpleName}.png")
            screenshot(activity, file)
            println("Started $name; screenshot: ${file.absolutePath}")
            // An activity the started one opens (the link router opens the player) is started in turn.
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { queue.add(it) }
        }
        StartDrives.run(app)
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
