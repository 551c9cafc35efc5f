package net.selvobex.lk.vena.funds.components.xview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter

/** Lays its children out left to right in rows, starting a new row when one is full. */
class XFlowLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val gap = (8 * resources.displayMetrics.density).toInt()

    /** Builds the children from [adapter], and again whenever its data changes. */
    fun <T> setAdapter(adapter: CommAdapter<T>) = adapter.attach(this)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        flow(r - l, true)
    }

    /** Places the children in rows within [width] (laying them out when [place]); returns the height used. */
    private fun flow(width: Int, place: Boolean): Int {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > paddingLeft && x + child.measuredWidth > width - paddingRight) {
                x = paddingLeft
                y += rowHeight + gap
                rowHeight = 0
            }
            if (place) child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return y + rowHeight + paddingBottom
    }
}
