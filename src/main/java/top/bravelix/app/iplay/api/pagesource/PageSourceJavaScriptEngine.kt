/*
 * Enumerates the JavaScript engine options: AUTO, V8 and QuickJS.
 */
package top.bravelix.app.iplay.api.pagesource

enum class PageSourceJavaScriptEngine {
    AUTO,
    V8,
    QUICKJS
}
