/*
 * Wraps a ChatListBean as a list item whose itemType is always ServiceMoreMsg (3000), which
 * onCreate assigns to service chats flagged isMoreQuest or isNorQuestion.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean

data class ServiceMoreMsgBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    override val itemType: Int = onItemType()

    companion object {
        fun onItemType(): Int {
            return OnLineMsgBean.ServiceMoreMsg
        }
    }
}
