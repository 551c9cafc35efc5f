/*
 * Binds the player's image messages in the chat list. The list uses this provider for items whose
 * view type equals UserMsgImgBean's. convert loads the message content as the image's address and
 * shows the message's date and read mark.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.UserMsgImgBean

/**
 * The player's image message with its read mark.
 */
class UserMsgImgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    override val itemViewType: Int
        get() = UserMsgImgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.lk_july_provider_user_img_msg_bean

    /**
     * The content is trimmed before loading; a null chat model or null content loads an empty
     * address, and a null holder binds nothing.
     */
    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val bean = item.mChatModel
        helper?.setImageNetUrlNor(R.id.mImg, bean?.content?.trim() ?: "")
            ?.setText(R.id.mTime, bean?.dateStr)
            ?.setText(R.id.mRead, bean?.readContent)
    }
}
