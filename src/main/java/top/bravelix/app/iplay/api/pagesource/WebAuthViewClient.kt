/*
 * Records each URL the main web-auth view navigates to or finishes under id, and only logs load
 * errors.
 */
package top.bravelix.app.iplay.api.pagesource

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class WebAuthViewClient(
    private val id: String
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning true skips the default load; the URL is recorded, then loaded explicitly.
        val url = request?.url?.toString() ?: return false
        PageSourceRuntime.PageSourceWebAuth.recordUrl(id, url)
        view?.loadUrl(url)
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Records both the reported URL and the view's current one; either may be null.
        PageSourceRuntime.PageSourceWebAuth.recordUrl(id, url)
        PageSourceRuntime.PageSourceWebAuth.recordUrl(id, view?.url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        PageSourceRuntime.PageSourceWebAuth.log.warn(
            "WebAuth load error ${error?.errorCode}: ${error?.description} ${request?.url}"
        )
    }
}
