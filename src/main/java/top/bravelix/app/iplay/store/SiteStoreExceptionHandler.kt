/*
 * Logs coroutine exceptions through the SiteStore's logger and, if Bean.XGET returns a
 * MainActivity, shows the error to the user as a toast.
 */
package top.bravelix.app.iplay.store

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.ui.utils.toast
import top.bravelix.app.iplay.module.Bean

class SiteStoreExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val store: SiteStore
): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        store.log.error("IO_ERROR $exception", exception)
        Bean.XGET(MainActivity::class.java)?.let {
            // Falls back to toString, which includes the exception class name, when the exception
            // has no message.
            it.toast(exception.message ?: exception.toString())
        }
    }
}
