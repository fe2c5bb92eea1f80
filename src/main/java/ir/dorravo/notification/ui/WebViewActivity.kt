/*
 * Loads the URL from the webview_url extra into a full-screen WebView, and finishes at once when
 * the extra is absent.
 */
package ir.dorravo.notification.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows the page of a web view action. */
class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("webview_url")
        if (url == null) {
            finish()
            return
        }
        val webView = WebView(this)
        // Without a WebViewClient, tapping a link would leave this view for another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        webView.loadUrl(url)
    }
}
