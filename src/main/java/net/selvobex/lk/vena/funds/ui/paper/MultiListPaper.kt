package net.selvobex.lk.vena.funds.ui.paper

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.provider.BaseItemProvider
import net.selvobex.lk.vena.funds.list.multi.basic.KProviderMultiAdapter

/**
 * A list page whose rows are drawn by item providers ([listItemProviderList]), one per row type.
 * [loadListDate] replaces the rows on the first request and appends them after.
 */
abstract class MultiListPaper<T, P : BaseItemProvider<T>> : KListPaper<T>() {

    var mAdapter: KProviderMultiAdapter<T>? = null

    var mSuperBackPressedSupport = true
    var addDividerItemDecoration = false
    var enableLoadMore = true

    /** Whether pull-to-refresh is on. */
    var alwaysRefresh = true

    private var firstRequest = true
    private val primaryPageIndex = 1

    fun setMFirstRequest(first: Boolean) {
        firstRequest = first
    }

    /** Pages are not counted here: the only page asks for history through its own requests. */
    fun setPageIndex(index: Int) {}

    fun getMPrimaryPageIndex(): Int = primaryPageIndex

    abstract fun listItemProviderList(): List<P>

    override fun setUpList(list: RecyclerView) {
        val adapter = KProviderMultiAdapter(mData, listItemProviderList())
        adapter.attachFragment = this
        list.adapter = adapter
        mAdapter = adapter
        if (addDividerItemDecoration) list.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        mSwipeRefreshLayout?.isEnabled = alwaysRefresh
    }

    fun loadListDate(list: List<T>) {
        if (firstRequest) mAdapter?.setList(list) else mAdapter?.addData(list)
        firstRequest = false
        onEndUp()
    }
}
