package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util

import android.os.Handler
import android.os.Looper
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.google.gson.Gson
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.ACache
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatAddBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.OnLineBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.OnLineMsgListPaper
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean

/**
 * The chat's data: the rows cached per user in ACache, the history from the server (older pages on
 * refresh), polling every 3 s for new messages and read marks, and the service's card ([info]).
 * Each message becomes a row once, whichever way it arrives.
 */
class DataRepository {
    var mUnfilledHeight: UnfilledHeight? = null
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null
    var repositoryCallback: DataRepositoryCallback? = null
    var info: OnLineBean? = null

    private var mFragment: OnLineMsgListPaper? = null
    private var mWorkId = ""
    private val mShown = HashSet<String?>()
    private val mHandler = Handler(Looper.getMainLooper())
    private var mLooping = false
    private var mStopped = false

    private val cacheKey: String get() = "lk_chat_${AuthInfo.userid}_$mWorkId"

    fun withFragment(fragment: OnLineMsgListPaper) {
        mFragment = fragment
    }

    /** Scopes the cache and the work-order info to this work order. */
    fun setWorkId(workId: String) {
        mWorkId = workId
    }

    private fun rows(ls: List<ChatListBean>?): List<OnLineMsgBean> =
        ls.orEmpty().filter { mShown.add(it.chatId) }.mapNotNull { OnLineMsgBean.onCreate(it) }

    fun getCacheFromLocal(block: (List<OnLineMsgBean>) -> Unit) {
        val json = ACache.get().getAsString(cacheKey)
        block(rows(if (json.isEmpty()) null else Gson().fromJson(json, Array<ChatListBean>::class.java).toList()))
    }

    /** Saves the rows for the next visit and stops polling. */
    fun onDestroy(list: List<OnLineMsgBean>) {
        mStopped = true
        mHandler.removeCallbacksAndMessages(null)
        ACache.get().put(cacheKey, Gson().toJson(list.mapNotNull { it.mChatModel }))
        mFragment = null
        repositoryCallback = null
    }

    /** The latest page, or on [isRefresh] the page before the first row; polling starts after it. */
    fun getHistoryFromService(isRefresh: Boolean) {
        post("/chatHistory")
            .addParam("before", if (isRefresh) repositoryCallback?.getFirstChat()?.chatId ?: "" else "")
            .asyncObj(ModulesClazz(OnLineBean::class.java)) { res ->
                success(res) {
                    onInfo(it)
                    onHistory(isRefresh, rows(it.list))
                }
                failure(res) {
                    ToastView.toastInfo(LKAccording.getContext(), it.msg)
                    onHistory(isRefresh, emptyList())
                }
                cancel(res) { onHistory(isRefresh, emptyList()) }
            }
    }

    private fun onHistory(isRefresh: Boolean, ls: List<OnLineMsgBean>) {
        if (isRefresh) repositoryCallback?.chatFormer(ls) else repositoryCallback?.chatList(ls)
        chatLsLooperFormService()
    }

    /** Polls every 3 s (once started) until onDestroy. */
    fun chatLsLooperFormService() {
        if (mLooping || mStopped) return
        mLooping = true
        next()
    }

    private fun next() {
        if (!mStopped) mHandler.postDelayed({ poll() }, 3000)
    }

    /** Asks for the messages after the last row and for the read marks of the unread ones. */
    private fun poll() {
        val callback = repositoryCallback ?: return
        post("/chatPoll")
            .addParam("after", callback.getLastChat()?.chatId ?: "")
            .addParam("unread", callback.chatListUnRead.joinToString(",") { it.chatId ?: "" })
            .asyncObj(ModulesClazz(OnLineBean::class.java)) { res ->
                success(res) { bean ->
                    onInfo(bean)
                    val ls = rows(bean.list)
                    if (ls.isNotEmpty()) repositoryCallback?.chatListLooper(ls)
                    bean.read?.takeIf { it.isNotEmpty() }?.let { repositoryCallback?.refreshReadList(it.toMutableMap()) }
                    next()
                }
                failure(res) { next() }
                cancel(res) { next() }
            }
    }

    private fun onInfo(bean: OnLineBean) {
        if (info == null) {
            info = bean
            mFragment?.onUpData()
        }
    }

    /** The rows of messages the player just sent. */
    fun addChatLs(list: List<ChatAddBean>): Collection<OnLineMsgBean> = rows(list)

    fun getServiceWorkOrderChatInfo() {
        post("/chatInfo").addParam("workId", mWorkId)
            .asyncObj(ModulesClazz(ServiceWorkOrderChatInfo::class.java)) { res ->
                success(res) { mServiceWorkOrderChatInfo = it }
            }
    }
}
