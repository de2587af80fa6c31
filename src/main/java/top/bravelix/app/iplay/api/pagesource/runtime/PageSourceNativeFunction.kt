/*
 * Host callback that a script calls; its return value goes back to the script.
 */
package top.bravelix.app.iplay.api.pagesource.runtime

fun interface PageSourceNativeFunction {
    fun call(arguments: List<PageSourceJavaScriptValue>): Any?
}
