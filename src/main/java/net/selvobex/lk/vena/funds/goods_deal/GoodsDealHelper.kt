package net.selvobex.lk.vena.funds.goods_deal

import android.app.Activity
import android.content.Context
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam

/**
 * A way to pay (web channels, Google Play). T is what getPayListChanel gives. The result of toPay
 * goes to the listener set with setPlayResultListener.
 */
interface GoodsDealHelper<T> {
    fun setPlayResultListener(playResultListener: OnGoodsDealListener?)
    fun getPlayResListener(): OnGoodsDealListener?
    /** Whether toPay starts paying at once, without a channel pick. */
    fun isImmediacyToPay(): Boolean
    fun init(activity: Activity)
    fun getPayListChanel(mParam: DealParam?, mISuccess: (T) -> Unit, mIError: (code: Int, msg: String) -> Unit)
    fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean)
    fun toPay(mContext: Context?, mParam: DealParam?)
    fun onDestroy()
    fun onPayIngVersion(mVersion: Int)
}
