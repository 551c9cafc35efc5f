package net.selvobex.lk.vena.funds.components.loading_layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import net.selvobex.lk.vena.R

/**
 * Shows either its children ([showContent]) or one state text of its own: loading, [errorText] or the
 * empty text.
 */
class LoadingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var errorText: String? = null

    private var mEmptyText: String? = null

    private val mStateView: TextView by lazy {
        TextView(context).also {
            it.gravity = Gravity.CENTER
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun setMEmptyText(text: String) {
        mEmptyText = text
    }

    fun showContent() = show(null)

    fun showLoading() = show(context.getString(R.string.lk_ui_loading))

    fun showError() = show(errorText ?: context.getString(R.string.lk_ui_error))

    fun showEmpty() = show(mEmptyText ?: context.getString(R.string.lk_ui_empty))

    /** A null [text] shows the children; otherwise only the state view, with [text]. */
    private fun show(text: String?) {
        val state = mStateView
        state.text = text
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if ((child === state) == (text != null)) View.VISIBLE else View.GONE
        }
    }
}
