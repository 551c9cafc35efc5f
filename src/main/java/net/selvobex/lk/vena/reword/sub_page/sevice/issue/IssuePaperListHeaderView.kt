/*
 * A header that shows earlier search picks as tags in a flow layout, saved per user as JSON in
 * ACache. The constructor inflates the layout, binds the adapter and loads the saved history, and
 * tapping a tag passes its bean to onItemClick. addTag puts each new pick at the front and uses
 * hashSet, keyed by toString, to reject duplicates. The list is written back when the view is
 * detached and is erased by the clear button. The content area stays hidden while there are no
 * tags.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.GsonUtils
import ikidou.reflect.TypeBuilder
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.XFlowLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.ACache
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean.IssueSearchBean

class IssuePaperListHeaderView : LinearLayout, View.OnClickListener {
    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }

    private val mContent: View
    private val mFlowLayout: XFlowLayout
    private val mAdapter: CommAdapter<IssueSearchBean>
    /**
     * Set by the owning page and called with the bean of the tapped tag, which may be null.
     */
    var onItemClick: ((IssueSearchBean?) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.lk_issue_fragment_list_header_view, this)
        mContent = findViewById(R.id.mContent)
        mFlowLayout = findViewById(R.id.mRecyclerView)
        mAdapter = object : CommAdapter<IssueSearchBean>(context, R.layout.lk_issue_fragment_list_header_view_item) {
            override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
                holder?.setText(R.id.mTextView, item?.title)?.setOnClickListener {
                    onItemClick?.invoke(item)
                }
            }
        }
        mFlowLayout.setAdapter(mAdapter)
        // When no history can be read, history is null and history!! throws. The catch keeps the header
        // usable with whatever the adapter holds.
        try {
            getFromHistory()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }


        // With no saved tags, the whole header content starts hidden until addTag shows it.
        if (mAdapter.data.size <= 0) {
            mContent.visibility = View.GONE
        }
        findViewById<View>(R.id.mClear).setOnClickListener(this)
    }

    /**
     * Reads the JSON stored under the per-user key. TypeBuilder builds a List<IssueSearchBean>
     * type so that Gson keeps the element class.
     */
    private fun getFromHistory() {
        val history: List<IssueSearchBean>? =
            GsonUtils.fromJson(ACache.get().getAsString(saveTag()),
                               TypeBuilder
                                   .newInstance(List::class.java)
                                   .beginSubType(IssueSearchBean::class.java)
                                   .endSubType()
                                   .build())

        mAdapter.replaceAll(history)

        // Seeds hashSet with the loaded tags, so addTag rejects them instead of showing them
        // twice.
        history!!.forEach {
            hashSet.add(it.toString())
        }

    }

    /**
     * Holds the toString of every tag shown, so duplicate checks depend on how IssueSearchBean
     * renders itself.
     */
    private val hashSet = HashSet<String>()

    fun addTag(mBean: IssueSearchBean?) {
        if (mBean == null) return
        // A null bean, or one whose toString is already in the set, changes nothing.
        if (!hashSet.add(mBean.toString())) return
        // The newest pick goes first. An empty adapter takes a plain add instead of addFirst.
        if (mAdapter.data.size > 0) {
            mAdapter.addFirst(mBean)
        }
        else {
            mAdapter.add(mBean)
        }
        mContent.visibility = View.VISIBLE
    }

    private fun saveTag(): String {
        // Combining TAG with AuthInfo.userid gives each user a separate stored history.
        return "$TAG-${AuthInfo.userid}"
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // History is written only here, so tags added after the last detach are not stored until
        // the view detaches again.
        onSave()
    }

    private fun onSave() {
        ACache.get().put(saveTag(), GsonUtils.toJson(mAdapter.data))
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClear -> {
                // Overwrites the stored history with an empty string. Emptying both the adapter
                // and hashSet lets earlier tags be added again.
                ACache.get().put(saveTag(), "")

                mAdapter.clear()
                hashSet.clear()
                mContent.visibility = View.GONE
            }
        }
    }
}
