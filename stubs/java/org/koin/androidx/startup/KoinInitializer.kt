// Stand-in for Koin's androidx-startup initializer: run by androidx.startup's InitializationProvider (declared in
// the manifest) before Application.onCreate, it starts Koin with the application's onKoinStartup().
package org.koin.androidx.startup

import android.content.Context
import androidx.startup.Initializer
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class KoinInitializer : Initializer<Koin> {
    override fun create(context: Context): Koin {
        val app = context.applicationContext as KoinStartup
        // A new Application (a new start under a test host) replaces the graph of the previous one.
        if (GlobalContext.getOrNull() != null) stopKoin()
        return startKoin(app.onKoinStartup()).koin
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
