/*
 * Implements both the script runtime and the native-object register on a single QuickJS context
 * created at construction. The native QuickJS library is loaded once per process through a
 * double-checked flag before any context is made. Native functions registered here wrap each raw
 * argument in a value adapter, so bridge code sees only the PageSourceJavaScriptValue view. close
 * releases the context.
 */
package top.bravelix.app.iplay.api.pagesource.runtime

import top.bravelix.lib.quickjs.JSObject
import top.bravelix.lib.quickjs.QuickJSContext
import top.bravelix.lib.quickjs.QuickJSLoader

class XScriptQuickJSRuntime : PageSourceJavaScriptRuntime, PageSourceJavaScriptRegister {
    override val name: String = "X.Script QuickJS"

    private val context: QuickJSContext

    init {
        // Loading comes first so the native library is initialized before the context is created.
        ensureLoaded()
        context = QuickJSContext.create()
    }

    override fun evaluate(script: String, fileName: String): Any? {
        return context.evaluate(script, fileName)
    }

    override fun execute(bytecode: ByteArray): Any? {
        return context.execute(bytecode)
    }

    override fun drainPendingJobs() {
        // executePendingJob is called until it returns 0, so jobs queued by earlier jobs also run
        // within this call.
        while (context.executePendingJob() != 0) {
            // Keep running queued jobs until none are left.
        }
    }

    override fun defineNativeObject(name: String, functions: Map<String, PageSourceNativeFunction>) {
        // Both handles are released in finally, whether or not setting a property throws.
        val target = context.createNewJSObject()
        val global = context.getGlobalObject()
        try {
            functions.forEach { (functionName, function) ->
                target.setProperty(functionName) { arguments ->
                    function.call(arguments.map { XScriptQuickJSValue(it) })
                }
            }
            global.setProperty(name, target)
        } finally {
            target.release()
            global.release()
        }
    }

    override fun close() {
        context.close()
    }

    private class XScriptQuickJSValue(private val value: Any?) : PageSourceJavaScriptValue {
        override fun asString(): String? {
            // A JS object reaches the host as its stringify text, while null stays null.
            return when (value) {
                is String -> value
                is Number -> value.toString()
                is Boolean -> value.toString()
                is JSObject -> value.stringify()
                null -> null
                else -> value.toString()
            }
        }

        override fun asBoolean(defaultValue: Boolean): Boolean {
            // A string converts only from exactly true or false; a number is truncated to Int
            // first, so 0.5 becomes 0 and yields false.
            return when (value) {
                is Boolean -> value
                is String -> value.toBooleanStrictOrNull() ?: defaultValue
                is Number -> value.toInt() != 0
                null -> defaultValue
                else -> asString()?.toBooleanStrictOrNull() ?: defaultValue
            }
        }

        override fun asDouble(defaultValue: Double): Double {
            // Non-numeric strings, null and any other type fall back to the default, while true
            // and false map to 1.0 and 0.0.
            return when (value) {
                is Number -> value.toDouble()
                is String -> value.toDoubleOrNull() ?: defaultValue
                is Boolean -> if (value) 1.0 else 0.0
                else -> defaultValue
            }
        }
    }

    companion object {
        @Volatile
        private var loaded = false
        private val loadLock = Any()

        fun ensureLoaded() {
            // The fast path reads the volatile flag without locking, and the second check inside
            // the lock keeps two threads from both calling init.
            if (loaded) return
            synchronized(loadLock) {
                if (!loaded) {
                    QuickJSLoader.init()
                    loaded = true
                }
            }
        }

    }
}
