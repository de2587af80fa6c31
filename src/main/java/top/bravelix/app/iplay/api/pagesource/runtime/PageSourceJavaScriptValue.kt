/*
 * Read-only view of one script argument, converted to host types with fallbacks.
 */
package top.bravelix.app.iplay.api.pagesource.runtime

interface PageSourceJavaScriptValue {
    fun asString(): String?

    fun asBoolean(defaultValue: Boolean): Boolean

    fun asDouble(defaultValue: Double): Double
}
