/*
 * Exposes a host-side Invocation to scripts as one global object named iPlayNative, with one
 * native function per operation. Each function reads its positional script arguments through the
 * index helpers, which turn missing or unconvertible arguments into empty strings, nulls or
 * defaults, then forwards them to the Invocation. Operations with no result return null to the
 * script, and the rest pass the Invocation's return value straight back. register has to run
 * before any script that uses iPlayNative.
 */
package top.bravelix.app.iplay.api.pagesource.runtime

internal object PageSourceJSBridge {
    /**
     * Only builds the name-to-function table; the register decides how that map becomes a script
     * object.
     */
    fun register(register: PageSourceJavaScriptRegister, invocation: Invocation) {
        register.defineNativeObject(
            name = "iPlayNative",
            functions = mapOf(
                "resolve" to PageSourceNativeFunction {
                    // A missing id or payload arrives as an empty string rather than null, and the
                    // script always gets null back.
                    invocation.resolve(it.stringAt(0).orEmpty(), it.stringAt(1).orEmpty())
                    null
                },
                "reject" to PageSourceNativeFunction {
                    invocation.reject(it.stringAt(0).orEmpty(), it.stringAt(1).orEmpty())
                    null
                },
                "fetch" to PageSourceNativeFunction {
                    // Unlike url, the init JSON stays nullable, so an omitted second argument
                    // reaches fetch as null rather than as an empty string.
                    invocation.fetch(it.stringAt(0).orEmpty(), it.stringAt(1))
                },
                "openWebView" to PageSourceNativeFunction {
                    // waitUntilClosed is true when the third argument is absent or null, or is a
                    // string other than exactly true or false.
                    invocation.openWebView(
                        url = it.stringAt(0).orEmpty(),
                        reason = it.stringAt(1),
                        waitUntilClosed = it.booleanAt(2, true),
                    )
                },

                "requestCapability" to PageSourceNativeFunction {
                    invocation.requestCapability(it.stringAt(0).orEmpty())
                },
                "progress" to PageSourceNativeFunction {
                    invocation.progress(it.stringAt(0).orEmpty(), it.doubleAt(1, 0.0))
                    null
                },
                "sleep" to PageSourceNativeFunction {
                    // An absent or non-numeric delay becomes 0.0 milliseconds; progress treats its
                    // duration the same way.
                    invocation.sleep(it.doubleAt(0, 0.0))
                    null
                },
                "log" to PageSourceNativeFunction {
                    invocation.log(it.stringAt(0).orEmpty())
                    null
                },

                "environmentJson" to PageSourceNativeFunction {
                    invocation.environmentJson()
                },
                "cacheGet" to PageSourceNativeFunction {
                    invocation.cacheGet(it.stringAt(0).orEmpty())
                },
                "cacheSet" to PageSourceNativeFunction {
                    // A missing ttl is passed as 0.0, and what zero means is up to the Invocation.
                    invocation.cacheSet(
                        key = it.stringAt(0).orEmpty(),
                        value = it.stringAt(1).orEmpty(),
                        ttlMs = it.doubleAt(2, 0.0),
                    )
                    null
                },
                "cacheRemove" to PageSourceNativeFunction {
                    invocation.cacheRemove(it.stringAt(0).orEmpty())
                    null
                },
                "cacheBeginLock" to PageSourceNativeFunction {
                    // Only cacheBeginLock hands a result, its Boolean, back to the script; the
                    // wait and end calls for the same key return null.
                    invocation.cacheBeginLock(it.stringAt(0).orEmpty())
                },
                "cacheWaitForUnlock" to PageSourceNativeFunction {
                    invocation.cacheWaitForUnlock(it.stringAt(0).orEmpty(), it.doubleAt(1, 0.0))
                    null
                },
                "cacheEndLock" to PageSourceNativeFunction {
                    invocation.cacheEndLock(it.stringAt(0).orEmpty())
                    null
                },

                "storageGet" to PageSourceNativeFunction {
                    // storageGet may return null, which reaches the script unchanged; an absent
                    // table or key becomes an empty string.
                    invocation.storageGet(it.stringAt(0).orEmpty(), it.stringAt(1).orEmpty())
                },
                "storageSet" to PageSourceNativeFunction {
                    invocation.storageSet(
                        table = it.stringAt(0).orEmpty(),
                        key = it.stringAt(1).orEmpty(),
                        value = it.stringAt(2).orEmpty(),
                    )
                    null
                },
                "storageRemove" to PageSourceNativeFunction {
                    invocation.storageRemove(it.stringAt(0).orEmpty(), it.stringAt(1).orEmpty())
                    null
                },
                "storageList" to PageSourceNativeFunction {
                    invocation.storageList(it.stringAt(0).orEmpty())
                },
            )
        )
    }

    /**
     * getOrNull yields null for an index past the end instead of throwing, so scripts may leave
     * out trailing arguments.
     */
    private fun List<PageSourceJavaScriptValue>.stringAt(index: Int): String? {
        return getOrNull(index)?.asString()
    }

    /**
     * The default covers both a missing index and a present value that the wrapper cannot convert.
     */
    private fun List<PageSourceJavaScriptValue>.booleanAt(index: Int, defaultValue: Boolean): Boolean {
        return getOrNull(index)?.asBoolean(defaultValue) ?: defaultValue
    }

    private fun List<PageSourceJavaScriptValue>.doubleAt(index: Int, defaultValue: Double): Double {
        return getOrNull(index)?.asDouble(defaultValue) ?: defaultValue
    }

    /**
     * Host-side implementation behind every iPlayNative function; each method runs when a script
     * calls the matching function, with its arguments already converted.
     */
    interface Invocation {
        fun resolve(id: String, json: String)
        fun reject(id: String, message: String)
        fun fetch(url: String, initJson: String?): String
        fun openWebView(url: String, reason: String?, waitUntilClosed: Boolean): String

        fun requestCapability(requestJson: String): String
        fun progress(message: String, duration: Double)
        fun sleep(milliseconds: Double)
        fun log(message: String)

        fun environmentJson(): String
        fun cacheGet(key: String): String
        fun cacheSet(key: String, value: String, ttlMs: Double)
        fun cacheRemove(key: String)
        fun cacheBeginLock(key: String): Boolean
        fun cacheWaitForUnlock(key: String, timeoutMs: Double)
        fun cacheEndLock(key: String)

        fun storageGet(table: String, key: String): String?
        fun storageSet(table: String, key: String, value: String)
        fun storageRemove(table: String, key: String)
        fun storageList(table: String): String
    }
}
