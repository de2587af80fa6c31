/*
 * Lets a page open popup windows as new WebViews configured with the same user agent, whose
 * navigations WebAuthPopupViewClient forwards to the opening view.
 */
package top.bravelix.app.iplay.api.pagesource

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import top.bravelix.app.iplay.ex.MainActivity

internal class WebAuthChromeClient(
    private val activity: MainActivity,
    private val userAgent: String,
    private val id: String
) : WebChromeClient() {
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // Without a transport or an opener view, false is returned and no window is created.
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
        val parent = view ?: return false
        val popup = WebView(activity)
        PageSourceRuntime.PageSourceWebAuth.configureBrowserWebView(popup, userAgent)
        popup.webViewClient = WebAuthPopupViewClient(id, parent)
        transport.webView = popup
        resultMsg?.sendToTarget()
        return true
    }
}
