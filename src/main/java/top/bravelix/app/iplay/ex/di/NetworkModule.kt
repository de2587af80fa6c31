package top.bravelix.app.iplay.ex.di

import okhttp3.OkHttpClient
import org.koin.dsl.module
import top.bravelix.app.iplay.Repository.NetworkRepository
import top.bravelix.app.iplay.ex.cast.dlna.DlnaClientService
import top.bravelix.app.iplay.ex.cast.dlna.DlnaDiscoveryService
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackManager
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackProxy
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.ui.page.preferences.DlnaScanAction

/**
 * Saved connections live in iPlayDatabase, so this module needs databaseModule loaded too.
 */
val networkModule = module {
    single { NetworkRepository(get<iPlayDatabase>().networkConnectionDao()) }
    single { OkHttpClient() }
    // Casting to nearby renderers: discovery, control and the proxy that serves them the stream.
    single { DlnaPlaybackManager(get(), DlnaDiscoveryService(get(), get()), DlnaClientService(get()), DlnaPlaybackProxy(get())) }
    factory { DlnaScanAction(get()) }
}
