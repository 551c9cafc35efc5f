package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation

/**
 * A panel stacked in [mParentView]: [addToParent] inflates [getLayoutId] into a [ViewPanelView], runs
 * [initView] and lays it over the panel that was on top; [removeFromParent] uncovers that one again, or,
 * when there was none, tells the host through [ViewPanelProxy.removeAllFromParent].
 */
abstract class AbsViewPanel(val mContext: Context, val mParentView: ViewGroup) {

    var mContentView: ViewPanelView? = null

    /** The host this panel was added with; panels opened over this one are added with it too. */
    protected var mViewPanelProxy: ViewPanelProxy? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun layoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)

    /** Called when the panel is on top again. */
    open fun onReViews() {}

    /** Shows this panel over [mPreView]; the default fades it in and leaves [mPreView] as it is. */
    open fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.alpha = 0f
        mContentView?.visibleAlphaAnimation()
    }

    fun addToParent(proxy: ViewPanelProxy) {
        mViewPanelProxy = proxy
        val preView = topPanelView(mParentView)
        val content = ViewPanelView(mContext)
        LayoutInflater.from(mContext).inflate(getLayoutId(), content, true)
        content.mPreView = preView
        content.mCurrentProxy = this
        mContentView = content
        initView()
        mParentView.addView(content, layoutParams())
        enterInAnim(preView)
    }

    open fun removeFromParent() {
        val content = mContentView ?: return
        mParentView.removeView(content)
        if (content.mPreView == null) mViewPanelProxy?.removeAllFromParent()
        content.mPreView?.let { pre ->
            pre.animate().cancel()
            pre.visibility = View.VISIBLE
            pre.alpha = 1f
            pre.translationX = 0f
            pre.mCurrentProxy?.onReViews()
        }
    }

    open fun removeAllFromParent() {
        mViewPanelProxy?.removeAllFromParent()
    }
}
