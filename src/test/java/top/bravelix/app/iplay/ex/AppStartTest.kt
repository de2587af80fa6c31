package top.bravelix.app.iplay.ex

import android.app.Application
import coil.Coil
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.ex.database.repository.VideoMetadataCacheRepository
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.presentation.crash.GlobalExceptionHandler
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.store.SiteStore

/** The process start: the App from the manifest sets the crash handler, starts Koin and registers the shared objects. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsKoinRegistersBeansAndRoutesCrashes() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is GlobalExceptionHandler)
        // Koin resolves across the modules App lists.
        assertNotNull(get<VideoMetadataCacheRepository>(VideoMetadataCacheRepository::class.java))
        assertNotNull(get<AppearancePreferences>(AppearancePreferences::class.java))
        assertSame(app, Bean.XGET(Application::class.java))
        assertNotNull(Bean.XGET(IJSONAdapter::class.java))
        assertNotNull(Bean.XGET(IKVStorage::class.java))
        assertTrue(Bean.XGET(IAppStore::class.java) is SiteStore)
        // Coil takes its loader from the App.
        assertNotNull(Coil.imageLoader(app))
    }
}
