package net.selvobex.lk.vena.reword.sub_page

import android.view.View

/** A page of RewordBroad: its tab (icon, title), its id and whether it is the opened tab. */
interface RewordSubPaperIdeal {

    fun animateDuration(): Long = 300L

    fun onPageSupportVisible() {}

    fun onPageSupportInvisible() {}

    /** Drawable of the page's tab. */
    fun icon(): Int

    /** String of the page's tab. */
    fun title(): Int

    /** Picks the page in RewordBroad's intent. */
    fun pageId(): Int

    fun onRootView(): View

    fun isPageOpened(): Boolean

    /** RewordBroad tells each page whether its tab is the opened one. */
    fun onPageOpenedStatus(mOpenedStatus: Boolean)
}
