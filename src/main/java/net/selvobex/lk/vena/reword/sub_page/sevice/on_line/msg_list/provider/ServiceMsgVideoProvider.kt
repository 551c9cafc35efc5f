/*
 * Binds video chat rows and plays the video in a popup on tap. Each bind shows the trimmed content
 * as the cover image in mVideo, plus the service name, time and avatar. A tap reads the model's
 * video field and hands it to VideoViewPop. The popup opens only while a fragment is attached to
 * the adapter, and it is sized from that fragment's view width and the full screen height.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.ServiceMsgVideoBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.pop.VideoViewPop

/**
 * desc   : 列表消息 布局部分
 */

class ServiceMsgVideoProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    override val itemViewType: Int
        get() = ServiceMsgVideoBean.onItemType()

    override val layoutId: Int
        get() = R.layout.lk_july_provider_service_video_bean

    init {
        // Only mVideo is registered for child clicks.
        addChildClickViewIds(
            R.id.mVideo
        )
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val bean = item.mChatModel
        bean?.apply {
            uiPos = helper?.layoutPosition ?: 0
        }
        // A null model or null content gives an empty cover URL.
        val coverUrl = bean?.content?.trim() ?: ""
        helper?.setText(R.id.mServiceName, bean?.serviceNick)
            ?.setText(R.id.mTime, bean?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo, coverUrl)
            ?.setImageNetUrl(R.id.mAvatar, bean?.avatarImages ?: "")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        when (view.id) {
            R.id.mVideo -> {
                val fragment = adapter?.attachFragment
                // There is no screen-size fallback here: with no attached fragment, a tap does
                // nothing.
                if (DebouncingUtils.isValid(view) && fragment != null) {
                    // requireView() throws if the fragment has no view at the moment of the tap.
                    val width = fragment.requireView().width
                    val height = ScreenUtils.getAppScreenHeight()
                    val curPop =
                        VideoViewPop(
                            context
                        )
                    val bean = data.mChatModel
                    // Both popup paths come from the trimmed video field, and are empty when it is
                    // null.
                    curPop.mVideoCoverPath = bean?.video?.trim() ?: ""
                    curPop.mVideoPath = bean?.video?.trim() ?: ""

                    // maxHeight and popupHeight are both the full screen height with no dp margin,
                    // for example 2340px.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(width)
                        .maxHeight(height)
                        .popupHeight(height)
                        .asCustom(curPop)
                        .show()
                }
            }
        }
    }
}
