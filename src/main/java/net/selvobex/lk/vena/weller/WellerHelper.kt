/*
 * Drives a payment flow for a goods deal. getPayListChanel posts the amount to "/payments" and
 * returns a WellerModelList of channels. toPay stores the DealParam and branches on its payType:
 * "custom" opens a conversion page directly, and any other type posts the parameters to "/pay".
 * onParsePay then routes on the stored reply's mode field to the conversion page, a browser link
 * or an immediate success result. Outcomes reach the caller through the stored
 * OnGoodsDealListener, and onDestroy clears the saved parameter, reply and launcher.
 */
package net.selvobex.lk.vena.weller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealHelper
import net.selvobex.lk.vena.funds.goods_deal.OnGoodsDealListener
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONObject
import java.util.Currency
import java.util.Locale

class WellerHelper private constructor() : GoodsDealHelper<WellerModelList> {
    companion object {
        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"

        private const val TAG = "UralsHelper"

        private var mPayHelper: WellerHelper ?= null

        /**
         * Built on the first call and returned afterwards, so the listener and the last parameters
         * are shared by every caller.
         */
        fun getInstance(): WellerHelper {
            return mPayHelper ?: WellerHelper().apply {
                mPayHelper = this
            }
        }

        /**
         * Locale.US gives "USD", the same text as currencyUnit.
         */
        val currency = Currency.getInstance(Locale.US).currencyCode?:""

        const val currencyUnit = "USD"
    }

    /**
     *==================================================== 接收支付结果回调
     */
    private var mPlayResultListener: OnGoodsDealListener? = null

    override fun setPlayResultListener(playResultListener: OnGoodsDealListener?) {
        mPlayResultListener = playResultListener
    }

    override fun getPlayResListener(): OnGoodsDealListener? = mPlayResultListener

    override fun isImmediacyToPay(): Boolean  = false

    /**
     *==================================================== 支付渠道 接口
     */
    private var mPayResult: ActivityResultLauncher<Intent> ?= null

    override fun init(activity: Activity) {

    }

    override fun getPayListChanel(
        mParam: DealParam?,
        mISuccess: (WellerModelList) -> Unit,
        mIError: (code:Int, msg:String) -> Unit
    ) {
        // A missing parameter or amount is sent as an empty money value.
        post("/payments").addParam("money", mParam?.money?:"").asyncObj(
            ModulesClazz(WellerModelList::class.java)
        ) { res ->
            success(res){
                mISuccess(it)
            }
            failure(res){
                mIError(it.code, it.msg)
            }
            // A cancelled request reaches the error callback as code -1 with an empty message.
            cancel(res){
                mIError(-1, "")
            }
        }
    }

    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {

    }

    /**
     * ==================================================== 上一次的支付参数
     */
    private var mParam: DealParam? = null

    /**
     * ==================================================== 开始支付
     */
    override fun toPay(mContext: Context?, mParam: DealParam?) {
        // A null parameter returns before the assignment, so the previous mParam is kept. A null
        // context stores the parameter but starts nothing.
        this.mParam = mParam?:return
        // Only the exact "custom" code takes the direct page. Every other value, including unknown
        // ones, goes through "/pay".
        if(WellerMode.customPay == mParam.payType){
            mContext?.run {
                onCustomPay(this)
            }
        }else{
            mContext?.run {
                onPay(this)
            }
        }
    }

    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        // Releases the launcher only if one is set, then drops it.
        mPayResult?.run {
            unregister()
            mPayResult = null
        }
    }

    /**
     * ==================================================== 预支付成功
     */
    private var payingToOrder: JSONObject ?= null

    private fun onPay(mContext: Context) {
        post("/pay")
            .addParams(mParam?.toMap())
            .asyncJsonString { res ->
                successRaw(res){ response ->
                    try {
                        // Both the parse and the whole routing in onParsePay sit inside this try,
                        // so an exception while launching is also reported as a data error.
                        payingToOrder = JSONObject(response)
                        onParsePay(mContext)
                    }catch (e:Exception){
                        e.printStackTrace()
                        mPlayResultListener?.onResult(
                            false, mContext.getString(R.string.lk_data_exception)
                        )
                    }
                }
                failure(res){
                    // On a server failure the dialog is closed and the server's message is shown.
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel(res){
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }

    private fun onParsePay(mContext: Context){
        if(payingToOrder == null){
            return
        }

        // For "yxpay" the order's creation counts as success at once, and the mode and url fields
        // are not read.
        if(WellerMode.APPS_FLYER_ORDER == mParam?.payType){
            mPlayResultListener?.onResult(
                true, LKAccording.context.getString(R.string.lk_str_pay_success_hint)
            )
            return
        }

        //模式
        val payMode = payingToOrder?.optString("mode", "")?:""
        //链接
        val link = payingToOrder?.optString("url", "")?:""

        // The four first-level modes forward the entire reply JSON to the conversion page instead
        // of using the url field.
        if(checkLevel1(payMode)){
            entryAndroidPay(mContext, payingToOrder.toString())
        }else if(WellerMode.MODEL_PAY_WEB_VIEW == payMode){ // webview
            val uri: Uri = Uri.parse(link)

            val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
            // If no app can handle the link, a retry hint is toasted instead of starting an
            // activity.
            if (launchBrowser.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(launchBrowser)
            } else {
                ToastView.toastInfo(LKAccording.context, LKAccording.context.getString(R.string.lk_str_url_error_and_retry_hint))
            }
        }else if(WellerMode.MODEL_PAY_BROWSER == payMode){ // browser
            val uri: Uri = Uri.parse(link)

            val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
            if (launchBrowser.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(launchBrowser)
            } else {
                ToastView.toastInfo(LKAccording.context, LKAccording.context.getString(R.string.lk_str_url_error_and_retry_hint))
            }
        }
    }

    /**
     * 自定义支付
     */
    private fun onCustomPay(mContext: Context) {
        val params: MutableList<Pair<String, Any>> = ArrayList()
        mParam?.toMap()?.toList()?.run {
            forEach {
                params.add(it)
            }
        }
        // Every pair of the parameter map is appended as "&key=value". For example, money=6 and
        // payType=custom give "...&money=6&payType=custom".
        val uri: Uri = Uri.parse(createUrlString("/conversion?/conversion.html", params))

        val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
        if (launchBrowser.resolveActivity(mContext.packageManager) != null) {
            mContext.startActivity(launchBrowser)
        } else {
            ToastView.toastInfo(LKAccording.context, LKAccording.context.getString(R.string.lk_str_url_error_and_retry_hint))
        }
    }

    /**
     * 当前版本一级渠道
     */
    private fun checkLevel1(payMode: String): Boolean{
        // Exact, case-sensitive match. "AliPay" would not count, and the set is rebuilt on each
        // call.
        return payMode in setOf(
            WellerMode.MODEL_PAY_Z_F_Y_PAY,
            WellerMode.MODEL_PAY_A_LI_PAY,
            WellerMode.MODEL_PAY_MINI_PROGRAM,
            WellerMode.MODEL_PAY_HEE_PAY
        )
    }

    private fun entryAndroidPay(mContext: Context, dataJson: String){
        val params: MutableList<Pair<String, Any>> = ArrayList()
        mParam?.toMap()?.toList()?.run {
            forEach {
                params.add(it)
            }
        }
        // The reply JSON goes last and is URL-encoded by createUrlString like the other values.
        params.add("dataJson" to dataJson)

        val uri: Uri = Uri.parse(createUrlString("/conversion?/conversion.html", params))

        val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
        if (launchBrowser.resolveActivity(mContext.packageManager) != null) {
            mContext.startActivity(launchBrowser)
        } else {
            ToastView.toastInfo(LKAccording.context, LKAccording.context.getString(R.string.lk_str_url_error_and_retry_hint))
        }
    }

    /**
     * Each pair is appended to the wrapped path, whose query has begun, as "&key=value" with the
     * value URL-encoded. For example, [("money", 6), ("dataJson", "{}")] appends
     * "&money=6&dataJson=%7B%7D".
     */
    private fun createUrlString(
        path: String,
        params: List<Pair<String, Any>>,
    ) =
        StringBuilder(LKAccording.configurator.urlWrapper(path))
            .append(params.joinToString("") { "&${it.first}=${Uri.encode(it.second.toString())}" }
            ).toString()

    override fun onPayIngVersion(mVersion: Int) {
    }
}
