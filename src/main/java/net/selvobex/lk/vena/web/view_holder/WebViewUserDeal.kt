package net.selvobex.lk.vena.web.view_holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView

/**
 * The terms or privacy page: a title bar and a WebView laid over [mParentView] (above the panel
 * [addToParent] is given); its back button takes the layer away again.
 */
class WebViewUserDeal(private val mContext: Context, private val mParentView: ViewGroup) {

    private var mUrl = ""
    private var mTitle = ""

    fun setWebUrl(url: String): WebViewUserDeal = apply { mUrl = url }

    fun setTitleTxt(title: String): WebViewUserDeal = apply { mTitle = title }

    fun addToParent(previous: ViewPanelView?) {
        val layer = LayoutInflater.from(mContext).inflate(R.layout.lk_web_user_deal, mParentView, false)
        layer.findViewById<TextView>(R.id.mWebTitle).text = mTitle
        layer.findViewById<WebView>(R.id.mWebView).apply {
            webViewClient = WebViewClient()
            loadUrl(mUrl)
        }
        layer.findViewById<View>(R.id.mWebBack).setOnClickListener { mParentView.removeView(layer) }
        mParentView.addView(layer)
    }
}
