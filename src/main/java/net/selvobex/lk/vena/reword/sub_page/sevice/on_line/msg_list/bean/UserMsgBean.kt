/*
 * Wraps a ChatListBean as a list item whose itemType is always UserMsg (1000), which onCreate
 * assigns to user-side chats with isTxt set and isImg unset.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean

data class UserMsgBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    override val itemType: Int = onItemType()

    companion object {
        fun onItemType(): Int {
            return OnLineMsgBean.UserMsg
        }
    }
}
