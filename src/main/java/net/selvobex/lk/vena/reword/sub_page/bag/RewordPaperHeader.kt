/*
 * Builds the banner header for the gift-pack list. init inflates a layout holding a frame and a
 * banner, styles the banner's circle indicator from color and dimension resources, and binds a
 * RewordHeaderAdapter that starts empty. Callers add banner data through getAdapter and show or
 * hide the frame and banner together with setBannerVisibility.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.BananerCircleIndicator
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean

class RewordPaperHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle) {

    private var mBanner: Banner<PresentPackBannerBean, RewordHeaderAdapter>
    private var mFrame: LinearLayout
    private var mAdapter: RewordHeaderAdapter

    init {
        inflate(context, R.layout.lk_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)
        // The adapter starts with an empty list, so the banner shows nothing until items are added
        // through getAdapter.
        mAdapter = RewordHeaderAdapter(ArrayList(), context)

        mBanner.setIndicator(
            BananerCircleIndicator(context)
                .onNormalColor(R.color.lk_gift_bag_banner_normal_color)
                .onSelectedColor(R.color.lk_gift_bag_banner_selected_color)
                .onNormalWidth(R.dimen.lk_gift_bag_banner_normal_width)
                .onSelectedWidth(R.dimen.lk_gift_bag_banner_selected_width)
                .onIndicatorSpace(R.dimen.lk_gift_bag_banner_indicator_space)
                .onMargins(
                    IndicatorConfig.Margins(
                        0,
                        0,
                        0,
                        LKAccording.getContext().resources.getDimension(R.dimen.lk_gift_bag_banner_margins).toInt()
                    )
                )
        )

        mBanner.setAdapter(mAdapter)
    }

    fun getAdapter():RewordHeaderAdapter{
        return mAdapter
    }

    /**
     * Setting the frame and the banner to the same value means a hidden banner leaves no empty
     * frame behind it.
     */
    fun setBannerVisibility(mVisibility: Int) {
        mFrame.visibility = mVisibility
        mBanner.visibility = mVisibility
    }

}
