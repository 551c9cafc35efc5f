/*
 * Shows the service questions that match a search, inside a panel. The caller sets the search text
 * and the pick listener with the chained setters. initView then posts the text as keyword and adds
 * one inflated row per returned question. A tapped row passes that question's title and id to the
 * listener as an IssueSearchBean. Only success is handled, so after a failure or cancel the list
 * stays empty with no message.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.issue

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean.IssueBeanList
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean.IssueSearchBean

/** Lists the questions whose titles match the search text (`/serviceQuestionSearch`); a pick calls back. */
class IssueSearchPanel(context: Context, parent: ViewPanelRootView) : AbsViewPanel(context, parent) {

    /**
     * The request reads this only in initView, so text set afterwards is not searched; an empty
     * text is sent as it is.
     */
    private var mSearchText: String = ""
    /**
     * Null until set; a tap before that does nothing.
     */
    private var mItemClick: ((IssueSearchBean?) -> Unit)? = null

    fun setSearchText(text: String): IssueSearchPanel = apply { mSearchText = text }

    fun setItemClickListener(listener: (IssueSearchBean?) -> Unit): IssueSearchPanel = apply { mItemClick = listener }

    override fun getLayoutId(): Int = R.layout.lk_issue_search_panel

    /** The results fill the space below the search box. */
    override fun layoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun initView() {
        // Throws NullPointerException if the content view has not been inflated.
        val list = mContentView!!.findViewById<ViewGroup>(R.id.mSearchList)
        post("/serviceQuestionSearch")
            .addParam("keyword", mSearchText)
            .asyncObj(ModulesClazz(IssueBeanList::class.java)) {
                success {
                    // A null list from the server adds no rows; rows are added to any already
                    // there.
                    it.list?.forEach { bean ->
                        val item = LayoutInflater.from(mContext).inflate(R.layout.lk_issue_fragment_list_item, list, false)
                        item.findViewById<TextView>(R.id.mTitle).text = bean.title
                        item.findViewById<TextView>(R.id.mDes).text = bean.description
                        item.setOnClickListener { mItemClick?.invoke(IssueSearchBean(bean.title, bean.question_id)) }
                        list.addView(item)
                    }
                }
            }
    }
}
