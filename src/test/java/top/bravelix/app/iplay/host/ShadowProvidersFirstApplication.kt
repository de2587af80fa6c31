package top.bravelix.app.iplay.host

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.startup.AppInitializer
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication

/**
 * The host's part of the app's start: Android creates the manifest's content providers (androidx.startup's
 * InitializationProvider among them) before Application.onCreate, Robolectric does not; this does it when the
 * application's onCreate calls super.onCreate(). Set for every test in robolectric.properties; a test that swaps in the
 * plain Application gets none.
 */
@Implements(Application::class)
class ShadowProvidersFirstApplication : ShadowApplication() {
    @RealObject
    private lateinit var application: Application

    @Implementation
    protected fun onCreate() {
        if (application.javaClass == Application::class.java) return
        // Each test's application is a new process: androidx.startup's singleton starts empty.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val info = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        info.providers?.forEach {
            // With the manifest's own provider info: a FileProvider requires grantUriPermissions.
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }
}
