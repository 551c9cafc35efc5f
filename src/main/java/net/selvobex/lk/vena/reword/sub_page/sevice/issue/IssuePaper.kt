/*
 * Shows a paged list of service questions loaded from "/serviceQuestionList" and opens
 * IssueDetailPaper for whichever question is chosen. Typing in the search field shows an
 * IssueSearchPanel inside mPanelView. Picking a search result records it as a tag in the list
 * header, clears the field and opens that question. Tags in the header and rows in the list open
 * the same detail page, each behind a DebouncingUtils check so a repeated tap inside the window
 * opens nothing extra. Back presses first close the topmost panel in mPanelView and only then fall
 * back to the normal page behaviour.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean.IssueBean
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean.IssueBeanList

class IssuePaper : SimpleListPaper<IssueBean>(), View.OnClickListener, ViewPanelProxy {

    companion object {
        private const val TAG = "IssuePaper"

        /**
         * The title is passed through the arguments Bundle under "mTitle", so onCreate can read it
         * back and onInitView can show it as the back button's text.
         */
        fun newInstance(mTitle: String): IssuePaper {
            val fragment = IssuePaper()
            val args = Bundle()
            args.putString("mTitle", mTitle)
            fragment.arguments = args
            return fragment
        }
    }

    private var mPanelView: ViewPanelRootView? = null

    private var mSearch: EditText? = null
    private var mIssueSearchHolder: IssueSearchPanel? = null
    private var mTitle: String = ""
    private var mHeader: IssuePaperListHeaderView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or the key are missing, the title stays an empty string.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.lk_cs_bg_layout)

        addFixedHeader(R.layout.lk_issue_fragment_header)
        addFixedContent(R.layout.lk_issue_fragment_content)

        // headerFixed and mContent are filled only by the addFixedHeader and addFixedContent calls
        // above, so these lookups must come after them.
        headerFixed?.findViewById<TextView?>(R.id.mNavBack)?.text = mTitle
        mPanelView = mContent?.findViewById(R.id.mContainer)

        view?.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)
        mSearch = view?.findViewById(R.id.mSearchTv)
        // Every edit reruns showPop, including the setText("") that follows a pick.
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                showPop()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Rebuilds the search panel on every text change, removing the old one first so that at most
     * one IssueSearchPanel sits in mPanelView. Empty text hides the content overlay and stops
     * there.
     */
    private fun showPop() {
        mIssueSearchHolder?.removeFromParent()
        if ((mSearch?.text ?: "").toString().isEmpty()) {
            mContent?.goneAlphaAnimation()
            return
        }
        mContent?.visibleAlphaAnimation()

        // Pull-to-refresh is switched off while the panel is shown; removeAllFromParent turns it
        // back on from isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        // mPanelView!! throws if R.id.mContainer was not found in mContent.
        mIssueSearchHolder = IssueSearchPanel(_mActivity, mPanelView!!).setSearchText(mSearch?.text?.toString()
                ?: "").setItemClickListener {
            hideSoftInput()
            mHeader?.addTag(it)
            // The key includes the question id, so each question has its own 2000 ms window.
            // Picking question 7 from search and tapping row 7 within two seconds opens it only
            // once.
            if (DebouncingUtils.isValid("$TAG-${it?.question_id}", 2000)) {
                if (it != null) {
                    IssueDetailPaper.newInstance(it.question_id).let(this@IssuePaper::start)
                }
            }

            // Clearing the field fires afterTextChanged again, which removes this panel and goes
            // through the empty-text branch.
            mSearch?.setText("")
            mContent?.goneAlphaAnimation()
        }
        mIssueSearchHolder?.addToParent(this@IssuePaper)
    }

    /**
     * Consumes the back press while any panel holder is open, and leaves the closing to that
     * holder's proxy.
     */
    override fun onBackPressedSupport(): Boolean {
        val lastViewHolderContentView = mPanelView?.lastViewHolderContentView
        if (lastViewHolderContentView != null) {
            lastViewHolderContentView.mCurrentProxy?.removeFromParent()
            return true
        }

        return super.onBackPressedSupport()
    }

    override fun removeFromParent() {
        super.removeFromParent()

        // After the parent's removal, the last holder view left in mPanelView is removed too, so
        // each call takes off one layer.
        val lastViewHolderContentView = mPanelView?.lastViewHolderContentView
        if (lastViewHolderContentView != null) {
            mPanelView?.removeView(lastViewHolderContentView)
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        val lastViewHolderContentView = mPanelView?.lastViewHolderContentView
        if (lastViewHolderContentView != null) {
            mPanelView?.removeView(lastViewHolderContentView)
        }

        // Restores the refresh setting that showPop turned off, and hides the search overlay.
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mContent?.goneAlphaAnimation()
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is kept in mHeader so that picks in showPop can call addTag on it.
        mHeader = IssuePaperListHeaderView(_mActivity)
        mHeader?.onItemClick = {
            if (DebouncingUtils.isValid(requireView())) {
                if (it != null) {
                    IssueDetailPaper.newInstance(it.question_id).let(this@IssuePaper::start)
                }
            }
        }
        mAdapter?.addHeaderView(mHeader!!)
    }

    /**
     * Sends pageIndex as "page". Every outcome calls loadListDate, so the list always leaves its
     * loading state. Failure and cancel then also report an error, and cancel uses the no-network
     * string.
     */
    override fun onNetRequest() {
        post("/serviceQuestionList")
                .addParam("page", pageIndex)
                .asyncObj<IssueBeanList>(null, ModulesClazz(IssueBeanList::class.java)) {
                    successRaw {
                        loadListDate(null)
                    }
                    success {
                        loadListDate(it.list)
                    }
                    failure {
                        loadListDate(null)
                        onFailed(it.msg)
                    }
                    cancel {
                        loadListDate(null)
                        onFailed(LKAccording.context.getString(R.string.lk_str_not_network))
                    }
                }
    }

    override fun getItemLayout(): Int = R.layout.lk_issue_fragment_list_item
    override fun convertItem(holder: KBaseViewHolder?, item: IssueBean) {
        holder?.setText(R.id.mTitle, item.title)?.setText(R.id.mDes, item.description)

    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        // Looks the item up by position twice and uses the same "IssuePaper-<question_id>" key as
        // the search panel.
        if (DebouncingUtils.isValid("$TAG-${mAdapter?.getItem(position)?.question_id}", 2000)) {
            IssueDetailPaper.newInstance(mAdapter?.getItem(position)?.question_id ?: "").let(this@IssuePaper::start)
        }
    }

    /**
     * Only the back button is handled here, and it pops this page.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
        }
    }

}
