/*
 * A chat message list screen built on MultiListPaper. It keeps a pinned header and a scrolling
 * header in step with each other. A DataRepository loads cached and server history and pushes
 * results back through the DataRepositoryCallback overrides. Those overrides feed the adapter, and
 * the rows are drawn by the item providers. The scroll listener does two jobs: it hands header
 * state between the two headers and reports the unused space below the last row. The adapter
 * header shifts every adapter position, so each position taken from mData adds headerLayoutCount.
 * The setters, mHelper and setWorkId act on the repository or on onInitView, so callers must use
 * them before the matching lifecycle step.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.ui.paper.MultiListPaper
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatAddBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.OnLineBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider.ServiceMoreMsgProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider.ServiceMsgEmjProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider.ServiceMsgImgProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider.ServiceMsgProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider.ServiceMsgVideoProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider.UserMsgImgProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider.UserMsgProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider.UserMsgVideoProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util.DataRepository
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util.DataRepositoryCallback
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util.OnLineMsgListTouchListener
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util.ServiceWorkOrderChatInfo
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util.UnfilledHeight
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.view.OnLineMsgListHeaderTwo

/**
 * Serves as the repository's callback target: its overrides receive loaded message lists and read
 * receipts, and it answers the repository's queries about the current first, last and unread
 * chats.
 */
class OnLineMsgListPaper :
    MultiListPaper<OnLineMsgBean, KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>>(), DataRepositoryCallback {
    /**
     * Pinned header, added to mContent above the list in onInitView; its counterpart
     * mHeaderScrollTwo is the adapter header that scrolls away with the rows.
     */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null

    /**
     * Owns the loaded chat info and the unfilled-height and work-order listeners; this class only
     * forwards to it.
     */
    private val mRepository = DataRepository()

    /**
     * Read once in onInitView, when the touch listener is built, so it must be assigned before
     * then; a later assignment does not reach that listener.
     */
    var mHelper: PanelSwitchHelper? = null

    /**
     * Stored on the repository; the scroll listener in onInitView reports through it, and
     * onDestroy clears it.
     */
    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    companion object {
        private const val TAG = "OnLineMsgListPaper"
        /**
         * Sets an empty arguments Bundle; all configuration comes later through the setters.
         */
        fun newInstance(): OnLineMsgListPaper {
            val args = Bundle()
            val fragment = OnLineMsgListPaper()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onCreate, before super.onInitView runs, so the base list setup sees these flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        addDividerItemDecoration = false
        enableLoadMore = false
        alwaysRefresh = true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.lk_cs_line_swiper)
        mSwipeRefreshLayout?.setColorSchemeResources(R.color.lk_cs_line, R.color.lk_cs_line, R.color.lk_cs_line)
        mSwipeRefreshLayout?.elevation = 0F
        Log.d(TAG, "onInitView: ")
        // onFixed is called only on this instance, so the two headers differ only in that call and
        // in where they are placed.
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity).apply {
            onFixed()
        }
        mContent?.addView(mHeaderFixTwo)
        mContent?.visibility = View.VISIBLE
        // Gives 16dp side and top padding and none at the bottom; with clipToPadding off, rows
        // still draw while scrolling through the top padding.
        mRecyclerView?.setPadding(
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16F),
            SizeUtils.dp2px(16f),
            0
        )
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        mRecyclerView?.addOnItemTouchListener(
            OnLineMsgListTouchListener(mHelper)
        )
        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                exChanged()
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val childCount = recyclerView.childCount
                    if (childCount > 0) {
                        // Space left below the last laid-out child
                        val child = recyclerView.getChildAt(childCount - 1)
                        val bottom = child.bottom
                        val parentBottom =
                            recyclerView.height - recyclerView.paddingBottom
                        // Can be negative when the last child runs past the padded bottom.
                        mRepository.mUnfilledHeight?.setUnfilledHeight(parentBottom - bottom)
                    }
                }
            }
        })
        // The repository is attached and this class is set as its callback before onUpData;
        // onUpData does nothing until the repository holds info.
        mRepository.withFragment(this)
        mRepository.repositoryCallback = this
        onUpData()
    }


    // Hands the header state over between the fixed header and the scrolling one
    private fun exChanged() {
        // Assumes the recycler exists and uses a LinearLayoutManager; the non-null cast throws
        // otherwise.
        val layoutManager =
            mRecyclerView?.layoutManager as LinearLayoutManager
        // Worked case: itemHeight 200, firstPosition 1 and top -50 give scrollY 250; with
        // contentFraHeight 60 the threshold is 140, so the fixed header takes over; at position 0
        // with top -100, scrollY 100 stays below it.
        val firstPosition =
            layoutManager.findFirstVisibleItemPosition()
        val view = layoutManager.findViewByPosition(firstPosition)
        val itemHeight = view?.height ?: 0
        // Assumes every item is as tall as the first visible one.
        val scrollY = itemHeight * firstPosition - (view?.top ?: 0)
        // Past the item height minus the header content height, the fixed header
        // takes over the scrolling header's state; below that, the scrolling header takes the
        // fixed header's state.
        if (scrollY >= itemHeight - (mHeaderScrollTwo?.contentFraHeight() ?: 0)) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    /**
     * With 10 messages and 1 header it scrolls to position 10, the last message; if there are no
     * items at all, nothing happens.
     */
    fun scrollToBottom() {
        val layoutManager = mRecyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            var itemCount = mData.size
            // Adapter positions include header views.
            itemCount += mAdapter?.headerLayoutCount ?: 0
            if (itemCount > 0) {
                layoutManager.scrollToPosition(itemCount - 1)
            }
        }
    }


    /**
     * Resets paging to the primary index and turns off load-more before refetching, so a refresh
     * always starts from the first page.
     */
    override fun onRefresh() {
        setMFirstRequest(false)
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        setPageIndex(getMPrimaryPageIndex())
        onRefreshNetRequest()
    }

    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(true)
    }

    /**
     * Cached messages are shown first and then server polling starts; an empty cache, or an
     * exception thrown during the call, falls back to a full history fetch.
     */
    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFormService()
                } else {
                    mRepository.getHistoryFromService(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(false)
        }
    }

    /**
     * The scrolling header is added as an adapter header, which is why scrollToBottom, chatFormer
     * and refreshReadList add headerLayoutCount to the positions they take from mData.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderScrollTwo = header
        mAdapter?.addHeaderView(header)
    }

    override fun listItemProviderList(): List<KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>> =
        listOf(
            UserMsgProvider(),
            UserMsgImgProvider(),
            ServiceMsgProvider(),
            ServiceMoreMsgProvider(),
            ServiceMsgImgProvider(),
            UserMsgVideoProvider(),
            ServiceMsgVideoProvider(),
            ServiceMsgEmjProvider()
        )

    /**
     * The repository receives the current message list before super.onDestroy runs; the listener
     * and helper are dropped afterwards.
     */
    override fun onDestroy() {
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

    fun setWorkId(workId: String) {
        mRepository.setWorkId(workId)
    }

    fun getChatInfo(): OnLineBean? {
        return mRepository.info
    }

    /**
     * Both headers are filled from the same info object, so they show the same content before
     * exChanged syncs their state.
     */
    fun onUpData() {
        if (mRepository.info != null) {
            mHeaderScrollTwo?.upData(mRepository.info)
            mHeaderFixTwo?.upData(mRepository.info)
        }
    }

    /**
     * The repository converts the new entries into list rows; they are appended, and the list
     * jumps to the end so the latest message shows.
     */
    fun addChatModel(list: List<ChatAddBean>) {
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }

    /**
     * Returns null both for an empty list and for a last row that has no mChatModel.
     */
    override fun getLastChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData.last().mChatModel
    }

    override fun getFirstChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData.first().mChatModel
    }

    /**
     * An empty result ends the refresh via onEndUp instead of replacing the list; either way the
     * list then jumps to the bottom.
     */
    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        if (ls.isNotEmpty()) {
            loadListDate(ls)
        } else {
            onEndUp()
        }
        scrollToBottom()
    }

    /**
     * Worked case: 20 earlier messages and 1 header give scrollToPosition(21), the old first
     * message; scrolling up 32dp then shows a strip of the new rows. onEndUp runs on both paths.
     */
    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            mAdapter?.addData(0, ls)
            // Prepended rows shift earlier rows down, so this position is the message that was
            // first before and the view stays where the user was reading.
            mRecyclerView?.scrollToPosition(ls.size + (mAdapter?.headerLayoutCount ?: 0))
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32f))
        }
        onEndUp()
    }

    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            // Checked before adding: if the list could not scroll further down, the user was at
            // the end, so it follows the new messages; otherwise the reading position stays. A
            // missing recycler counts as scrollable, so no jump happens.
            val canScrollVertically = mRecyclerView?.canScrollVertically(1) ?: true
            mAdapter?.addData(ls)
            if (!canScrollVertically) {
                scrollToBottom()
            }
        }
    }

    /**
     * Collects only chats that are flagged isOnUserId and isUnRead, in list order; rows without a
     * chat model are skipped.
     */
    override val chatListUnRead: List<ChatListBean>
        get() {
            val list = mutableListOf<ChatListBean>()
            mData.forEach {
                val chat = it.mChatModel
                if (chat != null && chat.isOnUserId && chat.isUnRead) {
                    list.add(chat)
                }
            }
            return list
        }

    /**
     * Map keys are matched against chatId; each value becomes that chat's readContent, and the
     * chat's read flag is set to "1".
     */
    override fun refreshReadList(map: MutableMap<String, String>) {
        map.entries.forEach { entry ->
            mData.forEach { data ->
                val chat = data.mChatModel
                // Cost is entries times messages. Matched messages are marked read, and their row
                // is redrawn where it is now (older history may have been prepended since it was bound).
                if (entry.key == (chat?.chatId ?: "")) {
                    chat?.read = "1"
                    chat?.readContent = entry.value
                    mAdapter?.notifyItemChanged(mData.indexOf(data) + (mAdapter?.headerLayoutCount ?: 0))
                }
            }
        }
    }

    /**
     * Only forwards the request; results come back through the repository's
     * mServiceWorkOrderChatInfo listener.
     */
    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }


}
