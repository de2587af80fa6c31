package top.bravelix.app.iplay.api.iplay

import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callback entry points for the iPlay server, like EmbyApi's.
 */
object iPlayApi {
    /**
     * Answers on an IO thread with the logged-in SiteModel, or with a message string on failure.
     */
    @JvmStatic
    fun login(server: String, username: String, password: String, completion: Consumer<Any?>) {
        CoroutineScope(Dispatchers.IO).launch {
            val site = try {
                iPlayApiRepository.login(server, username, password)
            } catch (e: Exception) {
                "Login failed: ${e.message}"
            }
            completion.accept(site)
        }
    }
}
