/*
 * Binds chat rows of the "more message" type and opens a ServiceMoreMsgPop when the bubble or
 * mPopTv is tapped. Each bind shows a title, or the trimmed content when the title is empty,
 * together with the service name, time, description and avatar, and writes the row position back
 * into the chat model. The bubble is re-measured whenever the row attaches to the window. A tap
 * builds the popup from the message's questionId and caps its size by the attached fragment's
 * view, or by the screen when no fragment is available. Child clicks only arrive for the ids
 * registered in init.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.bubble.BubbleLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.ServiceMoreMsgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.pop.ServiceMoreMsgPop

/**
 * desc   : 列表消息 布局部分
 */

class ServiceMoreMsgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }

    /**
     * The multi-type adapter routes items whose type equals ServiceMoreMsgBean's to this provider
     * and its layout.
     */
    override val itemViewType: Int
        get() = ServiceMoreMsgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.lk_july_provider_service_more_msg_bean

    init {
        // Only these two ids reach onChildClick; taps on the other views in the row are not
        // delivered there.
        addChildClickViewIds(
            R.id.mPopTv,
            R.id.mBubbleLayout
        )
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val bean = item.mChatModel
        bean?.apply {
            // Stores the current layout position on the chat model, or 0 when there is no holder.
            uiPos = helper?.layoutPosition ?: 0
        }
        // A null title or a null model takes the else branch and yields null. For example, title
        // "" and content " Hi " shows "Hi".
        val text = if (bean?.title?.isEmpty() == true) {
            bean.content.trim()
        } else {
            bean?.title
        }
        helper?.setText(R.id.mTitle, text)?.setText(R.id.mServiceName, bean?.serviceNick)
            ?.setText(R.id.mTime, bean?.dateStr)
            ?.setText(R.id.mDes, bean?.description)
            ?.setImageNetUrl(R.id.mAvatar, bean?.avatarImages ?: "")
        // Tags the bubble with the class tag plus the shown text.
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "${TAG} $text"
    }

    override fun onViewAttachedToWindow(holder: KBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val bubbleLayout = holder.getView<BubbleLayout>(
            R.id.mBubbleLayout
        )
        // Passing 0 for both specs means UNSPECIFIED with size 0, so the bubble measures its
        // unconstrained content size each time the row attaches.
        bubbleLayout.measure(0, 0)
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        when (view.id) {
            // The bubble and mPopTv open the same popup.
            R.id.mBubbleLayout, R.id.mPopTv -> {
                Log.d(TAG, "onChildClick: ")
                // Repeat taps on the same view within the debounce interval are ignored, so only
                // one popup opens.
                if (DebouncingUtils.isValid(view)) {
                    val bean = data.mChatModel
                    // Example: with no fragment and a 1080px-wide screen, maxWidth is 756. With a
                    // fragment view 2000px tall at density 3, maxHeight is 2000 - 126 = 1874.
                    val curPop =
                        ServiceMoreMsgPop(
                            context
                        )
                    // The 70% screen fallback applies only when adapter or attached fragment is
                    // null; requireView() throws if the fragment has no view.
                    val width = adapter?.attachFragment?.requireView()?.width
                        ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    // The fragment view height (or screen height) minus 42dp.
                    val height = (adapter?.attachFragment?.requireView()?.height
                        ?: ScreenUtils.getAppScreenHeight()) - SizeUtils.dp2px(42f)
                    // A missing model leaves questionId as an empty string.
                    curPop.questionId = bean?.questionId ?: ""
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(width)
                        .maxHeight(height)
                        .asCustom(curPop)
                        .show()
                }

            }
        }
    }
}
