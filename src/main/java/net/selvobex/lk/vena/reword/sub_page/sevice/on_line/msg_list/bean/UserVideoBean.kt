/*
 * Wraps a ChatListBean as a list item whose itemType is always UserVideo (1020), which onCreate
 * assigns to user-side chats with isVideo set but neither isImg nor isTxt.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean

data class UserVideoBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    override val itemType: Int = onItemType()

    companion object {
        fun onItemType(): Int {
            return OnLineMsgBean.UserVideo
        }
    }
}
