/*
 * Reads the kept answer through DataProvider.getModules on each creation, so it shows what verify
 * last stored; a null there covers both no answer and an empty url.
 */
package co.telnofen.bxsdkdemo.ui.main

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

import housing.android.tools.web.DataProvider

/**
 * The demo's main screen: a WebView on the kept answer's url, blank when there is none.
 */
class MainTestActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(DataProvider.getModules(this)?.url ?: "about:blank")
    }
}
