/*
 * Shows a gift-pack list page with a banner header above the list. onCreate turns off forced
 * refresh and load-more. onInitView adds the fixed title header, shows or hides the broadcast
 * text, and wires each row's get button. onNetRequest posts to "/package" and fills the list, then
 * calls getGiftBanner, which fills or hides the header that addHeaderAndFooterInList created and
 * stored in mHeader. Banner taps open a URL after a role check, and row taps open a claim popup.
 * Visibility changes are passed on to the RewordSubPaperIdeal hooks, and onViewOpened holds the
 * opened state.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.charts.ChartsHolder
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.RewordSubPaperIdeal
import net.selvobex.lk.vena.reword.sub_page.bag.bean.LiWuPackEntity
import net.selvobex.lk.vena.reword.sub_page.bag.bean.LiWuPackEntity.GiftBagPackage
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBeanLs
import net.selvobex.lk.vena.web.WebViewBroad
import net.selvobex.lk.vena.window.xf.KXF

/**
 * 礼包 列表  (所有礼包)
 *
 */
class RewordPaper : SimpleListPaper<GiftBagPackage>(), RewordSubPaperIdeal,
        OnItemChildClickListener {

    private var mHeader: RewordPaperHeader? = null

    /**
     * The qualified super picks RewordSubPaperIdeal's body for these three members, so the
     * interface's default behaviour is used rather than SimpleListPaper's.
     */
    override fun animateDuration() = super<RewordSubPaperIdeal>.animateDuration()

    override fun onPageSupportInvisible() = super<RewordSubPaperIdeal>.onPageSupportInvisible()

    override fun onPageSupportVisible() = super<RewordSubPaperIdeal>.onPageSupportVisible()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags are set in onCreate, which runs before onInitView. This page turns off forced
        // refresh and load-more, so the whole list comes from one request.
        setMSuperBackPressedSupport(false)
        setAlwaysRefresh(false)
        setEnableLoadMore(false)
    }


    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.lk_gift_bag_v2_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        val gameBackground = LKAccording.getConfigurator().gameBackground
        val broadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // The broadcast line fades in only when the configurator has a non-empty gamePackageDes. A
        // null gameBackground or a blank text fades it out.
        if (gameBackground != null && !gameBackground.gamePackageDes.isNullOrEmpty()) {
            broadHorn?.text = gameBackground.gamePackageDes
            broadHorn?.visibleAlphaAnimation()
        } else {
            broadHorn?.goneAlphaAnimation()
        }
        // Only the cs_gb_item_get view in each row reports child clicks, and onItemChildClick
        // handles them.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // This keeps the banner header on screen when the gift list is empty, so banners still
        // show beside the empty view.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }

    override fun convertItem(helper: KBaseViewHolder?, item: GiftBagPackage) {
        helper?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.lk_july_gift_icon)
    }

    override fun getListEmptyView(): Int {
        return R.layout.lk_gift_bag_v2_july_list_empty_view
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_gift_bag_fragment_list_item
    }

    /**
     * The header starts with its banner hidden. Only getGiftBanner shows it, once a non-empty
     * banner list arrives. Taps on banner items are routed to onHandlerItemClick.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = RewordPaperHeader(_mActivity)
        mAdapter?.addHeaderView(header)
        header.setBannerVisibility(View.GONE)
        mHeader = header
        header.getAdapter().setItemClick(object : RewordHeaderAdapter.ItemClick {
            override fun onItemClick(data: PresentPackBannerBean) {
                onHandlerItemClick(data)
            }
        })
    }

    /**
     * Joins every value of the role info map into one string, so the check passes if any value is
     * non-empty. For example, {"a":"", "b":"7"} gives "7" and passes. An empty map or all-empty
     * values show the configurator's rolErrorContent toast and return false.
     */
    private fun checkRoleInfo(): Boolean {
        var roleInfo = ""
        for ((_, value) in ChartsHolder.instance.roleInfo()) {
            roleInfo += value
        }
        if (roleInfo.isEmpty()) {
            ToastView.toastInfo(requireContext(), LKAccording.getConfigurator().gameBackground?.rolErrorContent)
            return false
        }
        return true
    }


    /**
     * Banner taps do nothing until a role is present. Type "web" builds the URL from
     * bannerBean.url plus the bean's map parameters and hands it to an outside app. Type "webview"
     * opens the same kind of URL in WebViewBroad with the app name. Any other type is ignored.
     */
    private fun onHandlerItemClick(bannerBean: PresentPackBannerBean) {
        if (!checkRoleInfo()){
            return
        }
        when (bannerBean.type) {
            "web" -> {
                val url = getReq(bannerBean.url)
                    .addParams(bannerBean.toMap()).toUrlString()
                LogUtils.dTag(TAG, url)
                val intent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(url)
                )
                // resolveActivity returns null when no installed app can open the URL, so the user
                // gets the retry hint instead of a failed startActivity.
                if (intent.resolveActivity(requireContext().packageManager) != null) {//可以响应
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_str_url_error_and_retry_hint)
                    )
                }
            }
            "webview" -> {
                val url = getReq(bannerBean.url)
                    .addParams(bannerBean.toMap()).toUrlString()
                LogUtils.dTag(TAG, url)
                WebViewBroad.entry(
                    requireContext(), AppUtils.getAppName(), url = url
                )
            }
            else -> {}
        }
    }


    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            R.id.cs_gb_item_get -> {
                // DebouncingUtils drops quick repeat taps on the same view, so one tap opens a
                // single claim popup.
                if (!DebouncingUtils.isValid(view))
                    return
                LogUtils.d("position $position", TAG)
                // The adapter passes a position with header rows already subtracted, so it indexes
                // mData directly.
                getGift(mData[position].id)
            }
        }
    }

    //领取礼包
    private fun getGift(giftBagId: String?) {
        // Only the popup is opened here, with no status bar or navigation bar space reserved, and
        // RewordPop receives the id. A null id is passed as an empty string.
        XPopup
            .Builder(_mActivity)
            .hasNavigationBar(false)
            .hasStatusBar(false)
            .asCustom(
                RewordPop(_mActivity).setGiftId(giftBagId.orEmpty())
            )
            .show()
    }

    /**
     * On success, a null gift list becomes an empty list so the empty view shows. The float window
     * gets yz and vip, each defaulting to 0. The banner is requested after success or cancel but
     * not after failure. Failure shows the server msg, and cancel shows the no-network text.
     */
    override fun onNetRequest() {
        post("/package")
            .asyncObj(ModulesClazz(LiWuPackEntity::class.java)) { result ->
                success(result) {
                    loadListDate(it.gift ?: emptyList())
                    getGiftBanner()
                    KXF.getInstance().setFloat(it.user?.yz ?: 0, it.user?.vip ?: 0)
                }
                failure(result) {
                    mLoading?.errorText = it.msg
                    mLoading?.showError()
                }
                cancel(result) {
                    getGiftBanner()
                    mLoading?.errorText = LKAccording.getContext().getString(R.string.lk_str_not_network)
                    mLoading?.showError()
                }
            }
    }

    /**
     * Puts the no-gift-pack text into the LoadingLayout inside the empty view and switches it to
     * its empty state.
     */
    override fun preEmptyView() {
        val stateLayout = mEmpty?.findViewById<LoadingLayout>(R.id.mStateLayout)
        stateLayout?.setMEmptyText(LKAccording.getContext().getString(R.string.lk_str_not_gift_bag))
        stateLayout?.showEmpty()
    }


    /**
     * Any outcome other than a successful, non-empty list keeps both the banner and its frame
     * hidden.
     */
    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        post("/packageGameBanner")
            .asyncObj(ModulesClazz(PresentPackBannerBeanLs::class.java)) { result ->
                success(result) {
                    if (it.list.isEmpty()) {
                        mHeader?.setBannerVisibility(View.GONE)
                    } else {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        mHeader?.getAdapter()?.addAll(it.list)
                    }
                }
                failure(result) {
                    mHeader?.setBannerVisibility(View.GONE)
                }
                cancel(result) {
                    mHeader?.setBannerVisibility(View.GONE)
                }
            }
    }

    override fun icon(): Int = R.drawable.lk_gift_floating_gift_bag

    override fun title(): Int = R.string.lk_gift_floating_gift_bag

    override fun pageId(): Int = 1

    override fun onRootView(): View = requireView()
    /**
     * Each fragment visibility change runs the normal handling first and then the matching page
     * hook from RewordSubPaperIdeal.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        onPageSupportInvisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        setInitView(false)
        setLoaded(false)
    }

    /**
     * onViewOpened starts as true and changes only through onPageOpenedStatus.
     */
    override fun isPageOpened(): Boolean = onViewOpened

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    companion object {
        private const val TAG = "RewordPaper"

        /**
         * Creates the page with an empty argument Bundle.
         */
        fun newInstance(): RewordPaper {
            val args = Bundle()
            val fragment = RewordPaper()
            fragment.arguments = args
            return fragment
        }
    }


    private var onViewOpened: Boolean = true
}
