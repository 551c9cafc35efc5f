package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The container the panels of a screen are stacked in. */
class ViewPanelRootView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The view of the panel on top, or null when no panel is shown. */
    val lastViewHolderContentView: ViewPanelView?
        get() = topPanelView(this)

    fun addViewHolder(proxy: ViewPanelProxy, panel: AbsViewPanel) {
        panel.addToParent(proxy)
    }
}
