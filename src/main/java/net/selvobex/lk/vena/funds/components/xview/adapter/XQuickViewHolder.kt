package net.selvobex.lk.vena.funds.components.xview.adapter

import android.view.View
import android.widget.TextView

/** Holds one item view of a [CommAdapter]. */
class XQuickViewHolder(val itemView: View) {

    fun setText(viewId: Int, text: CharSequence?): XQuickViewHolder = apply {
        itemView.findViewById<TextView>(viewId).text = text
    }

    /** Clicks on the whole item. */
    fun setOnClickListener(listener: View.OnClickListener): XQuickViewHolder = apply {
        itemView.setOnClickListener(listener)
    }
}
