package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean

/** The gift page's banner: one page per banner showing its title (else its url); a tap goes to [ItemClick]. */
class RewordHeaderAdapter(list: List<PresentPackBannerBean>, private val context: Context) :
    BannerAdapter<PresentPackBannerBean, RewordHeaderAdapter.Holder>(list) {

    interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var mItemClick: ItemClick? = null

    /** The Banner whose ViewPager2 holds the pages. */
    private var mBanner: Banner<*, *>? = null

    fun setItemClick(itemClick: ItemClick) {
        mItemClick = itemClick
    }

    /** Appends [list] to the banners shown and opens on the first banner. */
    fun addAll(list: List<PresentPackBannerBean>) {
        mDatas.addAll(list)
        notifyDataSetChanged()
        // A looping banner's item 0 is the copy of its last banner; the Banner's start position is the first.
        mBanner?.let { it.setCurrentItem(it.startPosition, false).setIndicatorPageChange() }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mBanner = recyclerView.parent?.parent as? Banner<*, *>
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(context)
        // ViewPager2 requires pages that fill it.
        text.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        text.gravity = Gravity.CENTER
        return Holder(text)
    }

    override fun onBindView(holder: Holder, data: PresentPackBannerBean, position: Int, size: Int) {
        holder.text.text = data.title.ifEmpty { data.url }
        holder.itemView.setOnClickListener { mItemClick?.onItemClick(data) }
    }
}
