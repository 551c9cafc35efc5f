/*
 * Wraps a ChatListBean as a list item whose itemType is always ServiceMsgImg (2010), which
 * onCreate assigns to service chats with isImg set and no question flag.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean

class ServiceMsgImgBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    override val itemType: Int = onItemType()

    companion object {
        fun onItemType(): Int {
            return OnLineMsgBean.ServiceMsgImg
        }
    }
}
