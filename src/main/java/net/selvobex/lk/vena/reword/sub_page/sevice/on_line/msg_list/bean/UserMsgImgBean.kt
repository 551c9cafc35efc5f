/*
 * Wraps a ChatListBean as a list item whose itemType is always UserMsgImg (1010), which onCreate
 * assigns to user-side chats with isImg set, even if isTxt or isVideo is also true.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean

data class UserMsgImgBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    override val itemType: Int = onItemType()

    companion object {
        fun onItemType(): Int {
            return OnLineMsgBean.UserMsgImg
        }
    }
}
