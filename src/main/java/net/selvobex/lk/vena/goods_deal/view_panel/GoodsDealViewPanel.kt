/*
 * Runs a Google Pay flow for the DealParam set on it and reports the outcome. initView reads
 * mParam, so setParam must come first, as GoodsDealBroad does before addToParent. GooglePayHelper
 * calls back through OnGoodsDealListener: onShowDialog fades the pay dialog in or out, and
 * onResult shows a toast, notifies the listener from LKAccording.onPaying() and closes the host
 * activity. Both remove paths reset the shared helper.
 */
package net.selvobex.lk.vena.goods_deal.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.google_pay.helper.GooglePayHelper
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.goods_deal.OnGoodsDealListener
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.goods_deal.proxy.GoodsDealListener
import net.selvobex.lk.vena.hook.LKAccording

class GoodsDealViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), OnGoodsDealListener {


    private var mParam: DealParam? = null

    private var mPayDialog: FrameLayout? = null

    private var mPayingZone: View? = null

    private var mPayResult: ActivityResultLauncher<Intent>? = null


    override fun getLayoutId(): Int {
        return R.layout.lk_july_paying_view_holder
    }


    override fun initView() {
        // Falls back to an empty money string when no param has been set.
        AnalyticsEventAid.getInstance().clickPayDialog(mParam?.money ?: "")
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayingZone = mContentView?.findViewById(R.id.mPayingZone)
        // The helper is a shared instance, so its earlier state is torn down before this panel
        // registers as its listener and starts paying.
        GooglePayHelper.getInstance().onDestroy()
        GooglePayHelper.getInstance().setPlayResultListener(this)
        GooglePayHelper.getInstance().toPay(mContext, mParam)

        // An outside tap closes the host activity without calling success or error on the
        // listener.
        mPayingZone?.setOnClickListener {
            onVanish()
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            // The panel takes 80% of screen height.
            height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        // Both remove paths do the same cleanup, so the shared helper keeps no state tied to this
        // panel.
        GooglePayHelper.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        GooglePayHelper.getInstance().onDestroy()
    }

    private fun hidePayDialog() {
        mPayDialog?.goneAlphaAnimation()
    }

    private fun showPayDialog() {
        mPayDialog?.visibleAlphaAnimation()
    }

    override fun onResult(notifyStatus: Boolean, msg: String?) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) {
            // Success sends the param as JSON, or a default DealParam when none was set; if no
            // listener is registered, nothing is reported.
            LKAccording.onPaying().getIPayListener()?.success(GsonUtils.toJson(mParam ?: DealParam()))
        } else {
            LKAccording.onPaying().getIPayListener()?.error()
        }
        // Finishing the host after either outcome makes GoodsDealBroad's onDestroy end the paying
        // session.
        onVanish()
    }

    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) showPayDialog() else hidePayDialog()
    }

    override fun onVanish() {
        (mContext as Activity).finish()
    }

    fun setParam(mParam: DealParam) {
        this.mParam = mParam
    }

}
