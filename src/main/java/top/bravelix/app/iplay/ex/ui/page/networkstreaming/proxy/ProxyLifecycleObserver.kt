package top.bravelix.app.iplay.ex.ui.page.networkstreaming.proxy

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Ties the local stream proxies (127.0.0.1 servers that hand network-share files to the player
 * over HTTP) to the main activity: they stop when it is destroyed.
 */
class ProxyLifecycleObserver : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        proxies.forEach { it.stop() }
        proxies.clear()
    }

    companion object {
        private val proxies = CopyOnWriteArrayList<NanoHTTPD>()

        /** A started proxy, to be stopped with the main activity. */
        fun register(proxy: NanoHTTPD) {
            proxies.add(proxy)
        }
    }
}
