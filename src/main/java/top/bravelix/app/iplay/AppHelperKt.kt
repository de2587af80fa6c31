/*
 * Turns any Throwable into a short Toast on the given context. Emby timeout and authentication
 * exceptions get their own messages, and every other throwable gets one generic message.
 */
@file:JvmName("AppHelperKt")

package top.bravelix.app.iplay

import android.content.Context
import android.widget.Toast
import top.bravelix.app.iplay.api.emby.EmbyAuthenticationException
import top.bravelix.app.iplay.api.emby.EmbyTimeoutException

fun Throwable.handleByEnvironment(context: Context) = Toast.makeText(
    context, when (this) {
        is EmbyTimeoutException -> "网络连接超时，请重试"
        is EmbyAuthenticationException -> "登录已过期"
        else -> "系统开小差了，请稍后再试"
    }, Toast.LENGTH_SHORT
).show()
