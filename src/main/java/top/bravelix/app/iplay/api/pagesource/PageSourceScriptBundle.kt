/*
 * A script given either as named source text or as raw bytecode bytes.
 */
package top.bravelix.app.iplay.api.pagesource

sealed class PageSourceScriptBundle {
    data class Source(val text: String, val fileName: String = "pagesource.js") : PageSourceScriptBundle()
    data class Bytecode(val bytes: ByteArray) : PageSourceScriptBundle()
}
