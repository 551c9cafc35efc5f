/*
 * Turns the item list into child views of one XFlowLayout. Each mutator edits data and then
 * rebuilds every child from scratch. Nothing is built until attach supplies the layout. Edits made
 * straight to the public data list show only at the next notifying call.
 */
package net.selvobex.lk.vena.funds.components.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import net.selvobex.lk.vena.funds.components.xview.XFlowLayout

/** Items of an [XFlowLayout]: every change of [data] rebuilds the layout's children, one [layoutId] view each. */
abstract class CommAdapter<T>(private val context: Context, private val layoutId: Int) {

    val data: MutableList<T> = ArrayList()
    private var mFlow: XFlowLayout? = null

    abstract fun convert(holder: XQuickViewHolder?, item: T?, position: Int)

    fun replaceAll(list: List<T>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyChanged()
    }

    fun addFirst(item: T) {
        data.add(0, item)
        notifyChanged()
    }

    fun add(item: T) {
        data.add(item)
        notifyChanged()
    }

    fun clear() {
        data.clear()
        notifyChanged()
    }

    internal fun attach(flow: XFlowLayout) {
        mFlow = flow
        notifyChanged()
    }

    private fun notifyChanged() {
        // Before attach there is no layout, so changes only update data; attach builds the views
        // later.
        val flow = mFlow ?: return
        flow.removeAllViews()
        data.forEachIndexed { position, item ->
            val view = LayoutInflater.from(context).inflate(layoutId, flow, false)
            convert(XQuickViewHolder(view), item, position)
            flow.addView(view)
        }
    }
}
