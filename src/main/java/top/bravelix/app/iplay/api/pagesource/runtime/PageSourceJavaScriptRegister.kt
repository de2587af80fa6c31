/*
 * Lets a runtime install a named global object of native functions.
 */
package top.bravelix.app.iplay.api.pagesource.runtime

interface PageSourceJavaScriptRegister {
    fun defineNativeObject(name: String, functions: Map<String, PageSourceNativeFunction>)
}
