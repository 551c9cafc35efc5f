/*
 * Wraps a ChatListBean as a list item whose itemType is always ServiceMsgEmj (2030), which
 * onCreate assigns to service chats only after the question, image and text flags prove false.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean

data class ServiceMsgEmjBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    override val itemType: Int = onItemType()

    companion object {
        fun onItemType(): Int {
            return OnLineMsgBean.ServiceMsgEmj
        }
    }
}
