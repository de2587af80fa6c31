/*
 * Reified wrappers pass the type argument's class to Bean's XGET and XWATCH.
 */
package top.bravelix.app.iplay.ex.ui.utils

import top.bravelix.app.iplay.module.Bean

inline fun <reified T> XGET(): T {
    return Bean.XGET(T::class.java)
}

inline fun <reified T> XWATCH(value: T) {
    Bean.XWATCH(T::class.java, value)
}
