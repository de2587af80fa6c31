package top.bravelix.app.iplay.ex.ui.page.preferences

import android.net.Uri
import android.os.Environment
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.api.pagesource.PageSourceJavaScriptEngine

// Resolves a document URI to a path under external storage, using the part after the last ':'
fun getSimplifiedPathFromUri(uri: String): String {
    val rootPath = Environment.getExternalStorageDirectory().canonicalPath
    // Decoding first turns %3A into ':', so "primary%3AMovies" yields root + "/Movies". Without
    // any ':', the whole decoded string is appended.
    return rootPath + "/" + Uri.decode(uri).substringAfterLast(":")
}

private val PageSourceJavaScriptEngine.titleRes: Int get() {
    // No else branch, so a new engine constant fails compilation until mapped.
    return when (this) {
        PageSourceJavaScriptEngine.AUTO -> R.string.page_source_js_engine_auto
        PageSourceJavaScriptEngine.V8 -> R.string.page_source_js_engine_v8
        PageSourceJavaScriptEngine.QUICKJS -> R.string.page_source_js_engine_quickjs
    }
}
