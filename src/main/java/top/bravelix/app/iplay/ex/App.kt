/*
 * Starts the app process. Koin is configured through onKoinStartup. onCreate then installs the
 * crash handler and fills the Bean registry with the shared JSON adapter, key-value storage,
 * thread pool and site store. It also starts the PageSource login watcher and runs cache
 * maintenance in the background. The two injected properties are lazy, so they are first resolved
 * inside onCreate, after the Koin modules listed in onKoinStartup exist. Coil gets its image
 * loader from newImageLoader.
 */
package top.bravelix.app.iplay.ex

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.startup.KoinStartup
import org.koin.dsl.KoinConfiguration
import org.koin.dsl.koinConfiguration
import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.bean.factory.IKVStorageFactory
import top.bravelix.app.iplay.config.ImageConfig
import top.bravelix.app.iplay.ex.database.repository.VideoMetadataCacheRepository
import top.bravelix.app.iplay.ex.di.databaseModule
import top.bravelix.app.iplay.ex.di.fileManagerModule
import top.bravelix.app.iplay.ex.di.networkModule
import top.bravelix.app.iplay.ex.di.preferencesModule
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.presentation.crash.CrashActivity
import top.bravelix.app.iplay.ex.presentation.crash.GlobalExceptionHandler
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.store.SiteStore
import top.bravelix.app.iplay.util.JacksonJSONAdapter
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

class App : Application(), KoinStartup, ImageLoaderFactory {
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the whole scope, and
     * Dispatchers.Default keeps maintenance off the main thread.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val metadataCache: VideoMetadataCacheRepository by inject()
    private val advancedPreferences: AdvancedPreferences by inject()

    override fun onCreate() {
        super.onCreate()

        // Installed before anything else in onCreate, so a crash during the remaining setup is
        // also routed to CrashActivity.
        Thread.setDefaultUncaughtExceptionHandler(
            GlobalExceptionHandler(
                context = applicationContext,
                targetActivity = CrashActivity::class.java
            )
        )

        // The shared objects the app reads from Bean; the store reads the JSON adapter and the storage.
        Bean.XSET(Application::class.java, this)
        Bean.XSET(IJSONAdapter::class.java, JacksonJSONAdapter())
        // The storage implementation is picked by the kvImpl preference, so advancedPreferences is
        // resolved from Koin at this point.
        Bean.XSET(IKVStorage::class.java, IKVStorageFactory.create(advancedPreferences.kvImpl.get()))
        Bean.XSET(ThreadPoolExecutor::class.java, Executors.newCachedThreadPool() as ThreadPoolExecutor)
        // Keep this after the adapter and storage registrations above.
        Bean.XSET(IAppStore::class.java, SiteStore.create())
        // PageSource scripts open their web login over the main screen.
        top.bravelix.app.iplay.api.pagesource.PageSourceRuntime.PageSourceWebAuth.watch(this)

        applicationScope.launch {
            // runCatching drops any maintenance error, so a failed cleanup does not reach the
            // uncaught exception handler.
            runCatching { metadataCache.performMaintenance() }
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // XGET can give null when no store was registered, and save is then skipped.
        val store = Bean.XGET(IAppStore::class.java)
        store?.save()
    }

    override fun onKoinStartup(): KoinConfiguration = koinConfiguration {
        androidContext(this@App)
        val modules = listOf(
            preferencesModule,
            databaseModule,
            fileManagerModule,
            networkModule
        )
        modules(modules)
    }

    override fun newImageLoader(): ImageLoader {
        // Coil calls this when it first needs its shared loader; the loader's settings come from
        // ImageConfig.
        return ImageConfig.loader(this)
    }
}
