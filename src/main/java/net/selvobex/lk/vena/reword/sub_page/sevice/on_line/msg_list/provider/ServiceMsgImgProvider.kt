/*
 * Binds image chat rows and opens a preview on tap. Each bind loads the trimmed content into mImg
 * through setImageNetUrlNor and the avatar through setImageNetUrl. A tap passes the same trimmed
 * content to ImgPreviewPop as imgUrl, so the row and the preview use the same address. The popup's
 * width follows the attached fragment's view, and its height is tied to the screen.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.ServiceMsgImgBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.pop.ImgPreviewPop

/**
 * desc   : 列表消息 布局部分
 */

class ServiceMsgImgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    override val itemViewType: Int
        get() = ServiceMsgImgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.lk_july_provider_service_img_msg_bean

    init {
        // Only mImg is registered, so taps elsewhere in the row reach no branch of onChildClick.
        addChildClickViewIds(
            R.id.mImg
        )
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val bean = item.mChatModel
        bean?.apply {
            // Records the row position on the chat model, or 0 without a holder.
            uiPos = helper?.layoutPosition ?: 0
        }
        helper?.setText(R.id.mServiceName, bean?.serviceNick)
            ?.setText(R.id.mTime, bean?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, bean?.content?.trim() ?: "")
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
            R.id.mImg -> {
                // Repeated taps on mImg inside the debounce window are dropped, so only one
                // preview opens.
                if (DebouncingUtils.isValid(view)) {
                    val bean = data.mChatModel
                    val curPop =
                        ImgPreviewPop(
                            context
                        )
                    curPop.imgUrl = bean?.content?.trim() ?: ""
                    // Example: with no fragment and a 1080px-wide screen, the width is 756px.
                    val width = adapter?.attachFragment?.requireView()?.width
                        ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    // Always screen height minus 40dp, unlike the width.
                    val height =
                        ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)

                    // maxHeight and popupHeight get the same value, which fixes the popup's height
                    // instead of only capping it. On a 2340px screen at density 3, that value is
                    // 2340 - 120 = 2220.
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
