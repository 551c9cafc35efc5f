/*
 * A singleton that carries one purchase at a time in shared fields. toPay stores the param marked
 * googlePaying, opens a fresh BillingClient that reports to this object, and queries the product
 * once connected. order then posts /pay, keeps the returned "order" in mOrder and launches the
 * billing flow tagged with it. Play answers through onPurchasesUpdated, which verifies the
 * purchase on /googleVerify using mOrder and then consumes it. onResult is reached only through
 * end, which hides the dialog first, and onDestroy clears the state.
 */
package net.selvobex.lk.vena.extra_helper.google_pay.helper

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealHelper
import net.selvobex.lk.vena.funds.goods_deal.OnGoodsDealListener
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.weller.WellerMode
import org.json.JSONObject

/**
 * Pays the param's product with Google Play billing: connect, query the product (INAPP), make the
 * server's order (/pay), launch the purchase, confirm it (/googleVerify), consume. Any billing failure
 * or a lost connection ends with onResult(false, message).
 */
class GooglePayHelper private constructor() : GoodsDealHelper<ProductDetails>, PurchasesUpdatedListener {

    companion object {
        private var mInstance: GooglePayHelper? = null

        @JvmStatic
        fun getInstance(): GooglePayHelper = mInstance ?: GooglePayHelper().also { mInstance = it }
    }

    private var mListener: OnGoodsDealListener? = null
    private var mClient: BillingClient? = null
    private var mParam: DealParam? = null
    private var mOrder = ""

    override fun setPlayResultListener(playResultListener: OnGoodsDealListener?) {
        mListener = playResultListener
    }

    override fun getPlayResListener(): OnGoodsDealListener? = mListener

    override fun isImmediacyToPay(): Boolean = true

    /**
     * Nothing is prepared here; each toPay builds its own client.
     */
    override fun init(activity: Activity) {
    }

    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {
    }

    override fun onPayIngVersion(mVersion: Int) {
    }

    override fun toPay(mContext: Context?, mParam: DealParam?) {
        // A context that is not an Activity returns silently, with no dialog and no result. A null
        // param ends at once with onResult(false, "").
        val activity = mContext as? Activity ?: return
        val param = mParam ?: return end(false, "")
        this.mParam = param.apply { payType = WellerMode.googlePaying }
        mListener?.onShowDialog(true)
        // Every payment gets a new client that replaces mClient; the disconnect check below
        // compares against that field.
        val client = BillingClient.newBuilder(activity.applicationContext).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        mClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingResponseCode.OK) return fail(result)
                getPayListChanel(param, { order(activity, it) }, { _, msg -> end(false, msg) })
            }

            override fun onBillingServiceDisconnected() {
                // Only the current client's disconnect fails the payment. A client replaced by a
                // later toPay, or cleared by onDestroy, is ignored.
                if (mClient === client) fail(null)
            }
        })
    }

    override fun getPayListChanel(
        mParam: DealParam?,
        mISuccess: (ProductDetails) -> Unit,
        mIError: (code: Int, msg: String) -> Unit
    ) {
        // A null param or productId is queried as an empty product id.
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(mParam?.productId ?: "").setProductType(BillingClient.ProductType.INAPP).build()
        mClient?.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        ) { result, list ->
            val details = list.firstOrNull()
            // Only the first product returned is used. No product reports the billing response
            // code, formatted into lk_google_pay_failed.
            if (details != null) mISuccess(details) else mIError(result.responseCode, message(result))
        }
    }

    /** Makes the server's order for the param, then opens Play's purchase sheet. */
    private fun order(activity: Activity, details: ProductDetails) {
        post("/pay").addParams(mParam?.toMap()).asyncJsonString { res ->
            successRaw(res) { json ->
                mOrder = JSONObject(json).optString("order")
                val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                    listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
                ).setObfuscatedProfileId(mOrder).build()
                val result = mClient?.launchBillingFlow(activity, flow)
                // A null client after onDestroy also fails, since null is not OK, and message then
                // shows SERVICE_DISCONNECTED's code.
                if (result?.responseCode != BillingResponseCode.OK) fail(result)
            }
            failure(res) { end(false, it.msg) }
            cancel(res) { end(false, LKAccording.context.getString(R.string.lk_str_network_connection_exception)) }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val purchase = purchases?.firstOrNull()
        // User cancel or any other non-OK code ends through fail. Only the first purchase is
        // handled.
        if (result.responseCode != BillingResponseCode.OK || purchase == null) return fail(result)
        // mOrder links this purchase to the server order made in order, so it must not change
        // between launching the flow and this callback.
        post("/googleVerify").addParam("order", mOrder).addParam("purchaseToken", purchase.purchaseToken)
            .asyncJsonString { res ->
                successRaw(res) {
                    // The purchase is consumed only after the server accepts the token, so a
                    // failed verify leaves it unconsumed.
                    mClient?.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    ) { consumed, _ ->
                        if (consumed.responseCode == BillingResponseCode.OK) {
                            end(true, LKAccording.context.getString(R.string.lk_str_pay_success_hint))
                        } else fail(consumed)
                    }
                }
                failure(res) { end(false, it.msg) }
                cancel(res) { end(false, LKAccording.context.getString(R.string.lk_str_network_connection_exception)) }
            }
    }

    /**
     * A null result formats SERVICE_DISCONNECTED's code into the failure string.
     */
    private fun message(result: BillingResult?): String =
        LKAccording.context.getString(R.string.lk_google_pay_failed, result?.responseCode ?: BillingResponseCode.SERVICE_DISCONNECTED)

    private fun fail(result: BillingResult?) = end(false, message(result))

    private fun end(paid: Boolean, msg: String) {
        mListener?.onShowDialog(false)
        mListener?.onResult(paid, msg)
    }

    override fun onDestroy() {
        mClient?.endConnection()
        // With mClient cleared, a late disconnect from the old client fails the identity check in
        // toPay and reports nothing.
        mClient = null
        mParam = null
        mOrder = ""
    }
}
