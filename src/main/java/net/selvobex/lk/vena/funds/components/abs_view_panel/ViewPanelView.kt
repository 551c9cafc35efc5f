package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A panel's root view: it holds the inflated layout, the panel it belongs to and the view of the panel
 * below it.
 */
class ViewPanelView(context: Context) : FrameLayout(context) {

    /** The view of the panel that was on top when this one was added; null for the first panel. */
    var mPreView: ViewPanelView? = null

    var mCurrentProxy: AbsViewPanel? = null
}

/** The top child of [group] that is a panel view. */
internal fun topPanelView(group: ViewGroup): ViewPanelView? =
    (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<ViewPanelView>().lastOrNull()
