/*
 * Binds emoji chat rows. The trimmed content is loaded as an image URL into mEmj alongside the
 * service name, time and avatar, and no clicks are handled.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.ServiceMsgEmjBean

/**
 * desc   : 列表消息 Emj
 */

class ServiceMsgEmjProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    override val itemViewType: Int
        get() = ServiceMsgEmjBean.onItemType()

    override val layoutId: Int
        get() = R.layout.lk_july_provider_service_emj_msg_bean

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val bean = item.mChatModel
        bean?.apply {
            uiPos = helper?.layoutPosition ?: 0
        }
        // A null model or null content gives an empty URL rather than null.
        val url = bean?.content?.trim() ?: ""
        helper?.setImageNetUrl(R.id.mEmj, url)
            ?.setText(R.id.mServiceName, bean?.serviceNick)
            ?.setText(R.id.mTime, bean?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, bean?.avatarImages ?: "")
    }
}
