/*
 * Shows one image full size in a popup. The caller sets imgUrl, and the image is loaded each time
 * the popup is attached to a window.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.pop

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder

/** The image at [imgUrl], big; a tap closes it. */
class ImgPreviewPop(context: Context) : BasePopupView(context) {
    var imgUrl: String = ""

    init {
        View.inflate(context, R.layout.lk_july_pop_img_preview, this)
        findViewById<View>(R.id.mImg).setOnClickListener { dismiss() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // imgUrl is read here, so it must be set before the popup is shown.
        KBaseViewHolder(this).setImageNetUrlNor(R.id.mImg, imgUrl)
    }
}
