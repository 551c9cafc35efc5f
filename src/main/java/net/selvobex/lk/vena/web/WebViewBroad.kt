/*
 * The title and URL travel as intent extras: entry sets them and onCreate reads them back. A
 * missing URL loads an empty string.
 */
package net.selvobex.lk.vena.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad

/** A web page in its own screen, under a title. */
class WebViewBroad : KBaseBroad() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_web_view_activity)
        // A missing title extra leaves the title empty.
        findViewById<TextView>(R.id.mWebTitle).text = intent.getStringExtra(EXTRA_TITLE)
        val web = findViewById<WebView>(R.id.mWebView)
        // JavaScript is enabled for every page this screen loads.
        web.settings.javaScriptEnabled = true
        // Links open in this WebView, not in a browser.
        web.webViewClient = WebViewClient()
        web.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        /**
         * Callers pass only a title and a URL; the intent is built here.
         */
        fun entry(context: Context, title: String, url: String) {
            val intent = Intent(context, WebViewBroad::class.java)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url)
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because there is
            // no calling task to join.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
