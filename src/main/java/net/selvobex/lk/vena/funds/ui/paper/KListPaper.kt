package net.selvobex.lk.vena.funds.ui.paper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout

/**
 * What [SimpleListPaper] and [MultiListPaper] share: the page layout (background, fixed header, swipe
 * refresh with the list, loading state, content slot over the list) and the start-up order
 * [setUpList] → [onInitView] → [addHeaderAndFooterInList] → first [onNetRequest].
 */
abstract class KListPaper<T> : KBasePaper(), SwipeRefreshLayout.OnRefreshListener {

    /** The list's rows; the adapter works on this same list. */
    val mData: MutableList<T> = ArrayList()

    var headerFixed: View? = null
    var mContent: ViewGroup? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var mRecyclerView: RecyclerView? = null
    var mLoading: LoadingLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.lk_list_paper, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContent = view.findViewById(R.id.lk_paper_content)
        mLoading = view.findViewById(R.id.lk_paper_loading)
        mSwipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.lk_paper_refresh).also {
            it.setOnRefreshListener(this)
        }
        val list = view.findViewById<RecyclerView>(R.id.lk_paper_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.itemAnimator = DefaultItemAnimator()
        mRecyclerView = list
        setUpList(list)
        onInitView(view, savedInstanceState)
        addHeaderAndFooterInList()
        mLoading?.showLoading()
        onNetRequest()
    }

    /** Builds the adapter on [mData], sets it on [list] and applies the page's flags. */
    protected abstract fun setUpList(list: RecyclerView)

    open fun onInitView(savedInstanceState: Bundle?) {}

    open fun onInitView(view: View, savedInstanceState: Bundle?) {
        onInitView(savedInstanceState)
    }

    open fun addHeaderAndFooterInList() {}

    abstract fun onNetRequest()

    /** Inflates [layoutRes] as the page's background. */
    fun addBagLayout(layoutRes: Int) {
        inflateInto(R.id.lk_paper_bag, layoutRes)
    }

    /** Inflates [layoutRes] above the list, as [headerFixed]. */
    fun addFixedHeader(layoutRes: Int) {
        headerFixed = inflateInto(R.id.lk_paper_header, layoutRes)
    }

    /** Inflates [layoutRes] into [mContent], which stays hidden until the page shows it. */
    fun addFixedContent(layoutRes: Int) {
        mContent?.let { layoutInflater.inflate(layoutRes, it, true) }
    }

    private fun inflateInto(slotId: Int, layoutRes: Int): View {
        val slot = requireView().findViewById<ViewGroup>(slotId)
        return layoutInflater.inflate(layoutRes, slot, false).also { slot.addView(it) }
    }

    /** Ends the loading state and the refresh indicator. */
    fun onEndUp() {
        mSwipeRefreshLayout?.isRefreshing = false
        mLoading?.showContent()
    }
}
