/*
 * Loads the url extra that callJump puts into the intent, or about:blank when that extra is
 * missing.
 */
package housing.android.tools.web

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/**
 * Shows the url extra in a WebView.
 */
class WebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "about:blank")
    }
}
