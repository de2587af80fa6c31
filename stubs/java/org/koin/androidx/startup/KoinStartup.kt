// Stand-in for Koin's androidx-startup module (io.insert-koin:koin-androidx-startup), which no registry serves here:
// the Application declares its Koin graph, and KoinInitializer starts Koin with it when the app starts.
package org.koin.androidx.startup

import org.koin.dsl.KoinConfiguration

interface KoinStartup {
    fun onKoinStartup(): KoinConfiguration
}
