/*
 * Binds plain-text chat rows. The trimmed content goes into mTitle with the service name, time and
 * avatar, and a long press on mTitle copies that text and shows a toast. Each bind also records
 * the row position on the chat model and tags the bubble with the provider name plus the text. The
 * bubble is re-measured every time the row attaches.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.bubble.BubbleLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.ServiceMsgBean

/**
 * desc   : 列表消息 布局部分
 */

class ServiceMsgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    override val itemViewType: Int
        get() = ServiceMsgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.lk_july_provider_service_msg_bean

    init {
        // Registers a long click, not a click, on mTitle; onChildLongClick handles it.
        addChildLongClickViewIds(
            R.id.mTitle
        )
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val bean = item.mChatModel
        bean?.apply {
            // Row position, or 0 when the holder is null.
            uiPos = helper?.layoutPosition ?: 0
        }
        val text = bean?.content?.trim() ?: ""
        helper?.setText(R.id.mTitle, text)
            ?.setText(R.id.mServiceName, bean?.serviceNick)
            ?.setText(R.id.mTime, bean?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, bean?.avatarImages ?: "")
        // The tag starts with the class name. For example, content " ok " gives
        // "ServiceMsgProvider ok".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMsgProvider $text"
    }

    override fun onViewAttachedToWindow(holder: KBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val bubbleLayout = holder.getView<BubbleLayout>(
            R.id.mBubbleLayout
        )
        // A 0 spec is UNSPECIFIED, so the bubble measures its content size with no bounds.
        bubbleLayout.measure(0, 0)
    }

    override fun onChildLongClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ): Boolean {
        when (view.id) {
            R.id.mTitle -> {
                val bean = data.mChatModel
                // Copies the same trimmed text that mTitle shows, or an empty string when the
                // model or content is null.
                ClipboardUtils.copyText(bean?.content?.trim() ?: "")
                ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_july_copy))
            }
        }
        // The superclass decides the return value, and with it whether the long press counts as
        // consumed.
        return super.onChildLongClick(helper, view, data, position)
    }
}
