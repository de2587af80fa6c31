package top.bravelix.app.iplay.util

import java.util.Base64

object Base64Util {
    /** Standard Base64 of the text's UTF-8 bytes, with padding. */
    @JvmStatic
    fun encode(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))
}
