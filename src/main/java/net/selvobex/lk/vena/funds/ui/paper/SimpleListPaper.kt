package net.selvobex.lk.vena.funds.ui.paper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.util.ToastView

/**
 * A paged list page with one row layout: [onNetRequest] asks for page [pageIndex] (from 1) and hands
 * the rows to [loadListDate]; load-more asks for the next page, refresh for page 1 again.
 */
abstract class SimpleListPaper<T> : KListPaper<T>(), OnItemClickListener {

    var mAdapter: BaseQuickAdapter<T, KBaseViewHolder>? = null

    /** The empty view ([getListEmptyView]), when the page has one. */
    var mEmpty: View? = null

    var pageIndex = 1
        private set

    private var alwaysRefresh = true
    private var enableLoadMore = true

    /** Whether pull-to-refresh is on. */
    val isAlwaysRefresh: Boolean
        get() = alwaysRefresh

    /** The gift page sets this, the init and loaded flags below; no list behaviour reads them. */
    fun setMSuperBackPressedSupport(support: Boolean) {}

    fun setAlwaysRefresh(always: Boolean) {
        alwaysRefresh = always
    }

    fun setEnableLoadMore(enable: Boolean) {
        enableLoadMore = enable
    }

    fun setInitView(init: Boolean) {}

    fun setLoaded(isLoaded: Boolean) {}

    abstract fun getItemLayout(): Int

    abstract fun convertItem(helper: KBaseViewHolder?, item: T)

    /** The empty view's layout, or 0 for none. */
    open fun getListEmptyView(): Int = 0

    /** Called once the empty view ([mEmpty]) is made. */
    open fun preEmptyView() {}

    open fun animateDuration(): Long = 300L

    open fun onPageSupportVisible() {}

    open fun onPageSupportInvisible() {}

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}

    override fun setUpList(list: RecyclerView) {
        val adapter = object : BaseQuickAdapter<T, KBaseViewHolder>(getItemLayout(), mData), LoadMoreModule {
            override fun convert(holder: KBaseViewHolder, item: T) = convertItem(holder, item)

            override fun createBaseViewHolder(view: View): KBaseViewHolder = KBaseViewHolder(view)
        }
        adapter.setOnItemClickListener(this)
        adapter.loadMoreModule.setOnLoadMoreListener {
            pageIndex++
            onNetRequest()
        }
        // Setting the listener turns load-more on; it waits for the first page.
        adapter.loadMoreModule.isEnableLoadMore = false
        list.adapter = adapter
        mAdapter = adapter
        if (getListEmptyView() != 0) {
            mEmpty = layoutInflater.inflate(getListEmptyView(), list, false)
            adapter.setEmptyView(mEmpty!!)
            preEmptyView()
        }
        mSwipeRefreshLayout?.isEnabled = alwaysRefresh
    }

    override fun onRefresh() {
        pageIndex = 1
        onNetRequest()
    }

    /** Shows page [pageIndex]: page 1 replaces the rows, later pages are appended; null means no rows. */
    fun loadListDate(list: List<T>?) {
        val rows = list ?: emptyList()
        val more = mAdapter?.loadMoreModule
        if (pageIndex == 1) mAdapter?.setList(rows) else mAdapter?.addData(rows)
        if (rows.isNotEmpty()) {
            more?.isEnableLoadMore = enableLoadMore
            more?.loadMoreComplete()
        } else if (pageIndex > 1) {
            more?.loadMoreEnd()
        } else {
            more?.isEnableLoadMore = false
        }
        onEndUp()
    }

    /** Shows [msg] in the loading state when there are no rows, else as a toast. */
    fun onFailed(msg: String) {
        if (mData.isEmpty()) {
            mLoading?.errorText = msg
            mLoading?.showError()
        } else {
            ToastView.toastInfo(requireContext(), msg)
        }
    }
}
