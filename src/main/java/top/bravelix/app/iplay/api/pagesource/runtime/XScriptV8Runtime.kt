package top.bravelix.app.iplay.api.pagesource.runtime

import top.bravelix.lib.v8.V8Context
import top.bravelix.lib.v8.V8Object

/**
 * The V8 engine behind top.bravelix.lib.v8, chosen in the Advanced settings. V8Context runs source
 * only, so bytecode bundles are refused.
 */
class XScriptV8Runtime : PageSourceJavaScriptRuntime, PageSourceJavaScriptRegister {
    override val name: String = "X.Script V8"

    // V8Context loads its native library itself.
    private val context: V8Context = V8Context.create()

    override fun evaluate(script: String, fileName: String): Any? = context.evaluate(script, fileName)

    override fun execute(bytecode: ByteArray): Any? =
        throw UnsupportedOperationException("$name runs script source only")

    override fun drainPendingJobs() {
        while (context.executePendingJob() != 0) {
            // Keep running queued jobs until none are left.
        }
    }

    override fun defineNativeObject(name: String, functions: Map<String, PageSourceNativeFunction>) {
        val target = context.createNewJSObject()
        val global = context.globalObject
        try {
            functions.forEach { (functionName, function) ->
                target.setProperty(functionName) { arguments -> function.call(arguments.map { V8Value(it) }) }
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

    /** Coerces as the QuickJS runtime does; objects read as their JSON text. */
    private class V8Value(private val value: Any?) : PageSourceJavaScriptValue {
        override fun asString(): String? = when (value) {
            null -> null
            is V8Object -> value.stringify()
            else -> value.toString()
        }

        override fun asBoolean(defaultValue: Boolean): Boolean = when (value) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            null -> defaultValue
            else -> asString()?.toBooleanStrictOrNull() ?: defaultValue
        }

        override fun asDouble(defaultValue: Double): Double = when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull() ?: defaultValue
            is Boolean -> if (value) 1.0 else 0.0
            else -> defaultValue
        }
    }
}
