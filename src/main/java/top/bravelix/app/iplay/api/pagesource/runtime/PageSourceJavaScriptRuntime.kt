/*
 * Closeable script engine that runs source or bytecode and drains queued jobs.
 */
package top.bravelix.app.iplay.api.pagesource.runtime

interface PageSourceJavaScriptRuntime : AutoCloseable {
    val name: String

    fun evaluate(script: String, fileName: String): Any?

    fun execute(bytecode: ByteArray): Any?

    fun drainPendingJobs()

}
