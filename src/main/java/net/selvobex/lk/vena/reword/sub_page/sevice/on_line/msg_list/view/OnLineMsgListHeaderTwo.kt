package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.OnLineBean

/**
 * The service's card above the chat: name, avatar and greeting. The list keeps two copies, one
 * scrolling with the rows and one fixed at the top (onFixed); as the list scrolls, one shows and the
 * other hides.
 */
class OnLineMsgListHeaderTwo(context: Context) : FrameLayout(context) {
    private val mContentFra: View

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.lk_july_online_msg_list_header, this)
        mContentFra = findViewById(R.id.mHeaderContent)
    }

    /** Marks this as the fixed copy, hidden until the scrolling copy has scrolled away. */
    fun onFixed() {
        mContentFra.visibility = INVISIBLE
    }

    fun contentFraHeight(): Int = mContentFra.height

    /** Shows this copy and hides [other]. */
    fun upDataState(other: OnLineMsgListHeaderTwo?) {
        mContentFra.visibility = VISIBLE
        other?.mContentFra?.visibility = INVISIBLE
    }

    fun upData(bean: OnLineBean?) {
        KBaseViewHolder(this).setText(R.id.mServiceName, bean?.serviceName)
            .setText(R.id.mTitle, bean?.greeting)
            .setImageNetUrl(R.id.mAvatar, bean?.avatar ?: "")
    }
}
