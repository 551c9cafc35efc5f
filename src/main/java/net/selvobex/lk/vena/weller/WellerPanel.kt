/*
 * initView registers this panel as WellerHelper's result listener, shows loading and fills the
 * list from the channel request. Each row writes its payType into the shared DealParam before
 * paying, so onResult reports the param of the last pick. The payment dialog state maps onto the
 * same loading layout, and any result closes the panel.
 */
package net.selvobex.lk.vena.weller

import android.app.Activity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.goods_deal.OnGoodsDealListener
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording

/**
 * The web pay channels of /payments for the param's amount; a pick pays through WellerHelper, and its
 * result goes to the game's GoodsDealListener. WellerAc hands it the param with setParam().
 */
class WellerPanel(
    context: Activity,
    mParentView: ViewPanelRootView
) : AbsViewPanel(context, mParentView), OnGoodsDealListener {

    /**
     * The channel request in initView reads whichever param is held when initView runs. A row's
     * click writes payType into whichever param is held at click time.
     */
    private var mDealParam: DealParam = DealParam()

    private var mWellerLoading: LoadingLayout? = null

    override fun getLayoutId(): Int = R.layout.lk_weller_view_holder

    override fun initView() {
        mWellerLoading = mContentView?.findViewById(R.id.mWellerLoading)
        val title = mContentView?.findViewById<TextView>(R.id.mWellerTitle)
        val list = mContentView?.findViewById<LinearLayout>(R.id.mWellerList)
        // Registered before the list loads, so the results of toPay reach onResult.
        WellerHelper.getInstance().setPlayResultListener(this)
        mWellerLoading?.showLoading()
        WellerHelper.getInstance().getPayListChanel(mDealParam, { res ->
            title?.text = mContext.getString(R.string.lk_weller_title, res.money)
            res.list.forEach { item ->
                val row = LayoutInflater.from(mContext).inflate(R.layout.lk_weller_item, list, false) as TextView
                row.text = item.name
                row.setOnClickListener {
                    mDealParam.payType = item.payType
                    WellerHelper.getInstance().toPay(mContext, mDealParam)
                }
                list?.addView(row)
            }
            mWellerLoading?.showContent()
        }, { _, msg ->
            mWellerLoading?.errorText = msg.ifEmpty { mContext.getString(R.string.lk_str_network_connection_exception) }
            mWellerLoading?.showError()
        })
    }

    fun setParam(param: DealParam) {
        mDealParam = param
    }

    /**
     * Payment progress is shown on the same loading layout as the channel list.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) mWellerLoading?.showLoading() else mWellerLoading?.showContent()
    }

    override fun onResult(notifyStatus: Boolean, msg: String?) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) {
            // On success the game receives the DealParam as JSON, including the picked payType.
            LKAccording.onPaying().getIPayListener()?.success(GsonUtils.toJson(mDealParam))
        } else {
            LKAccording.onPaying().getIPayListener()?.error()
        }
        // Either outcome removes the panel.
        onVanish()
    }

    override fun onVanish() {
        removeAllFromParent()
    }
}
