/*
 * Keeps a popup from showing pages: each URL it navigates to or finishes is recorded under id and
 * loaded in the parent instead.
 */
package top.bravelix.app.iplay.api.pagesource

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class WebAuthPopupViewClient(
    private val id: String,
    private val parent: WebView
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        PageSourceRuntime.PageSourceWebAuth.recordUrl(id, url)
        parent.loadUrl(url)
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // about:blank is skipped, so a popup's empty start page is neither recorded nor loaded in
        // the parent.
        val resolved = url?.takeIf { it != "about:blank" } ?: return
        PageSourceRuntime.PageSourceWebAuth.recordUrl(id, resolved)
        parent.loadUrl(resolved)
    }
}
