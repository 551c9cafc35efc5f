/*
 * Fills one DealParam through chained setters, each returning this builder, and start passes that
 * object to GoodsDealBroad.entry. Fields whose setter is never called stay null, and
 * DealParam.toMap leaves them out of the request.
 */
package net.selvobex.lk.vena.goods_deal.proxy

import android.app.Activity
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.goods_deal.GoodsDealBroad

/**
 * Handed to the game by GoodsDealAccord.onPlayingParam: the game sets the order's fields, then
 * start(activity) opens the payment screen.
 */
class DealParamBuilder {
    /**
     * There is one DealParam per builder, and each setter writes into it, so a later call for the
     * same field overwrites the earlier value.
     */
    private val param = DealParam()

    fun money(money: String) = apply { param.money = money }
    fun payType(payType: String) = apply { param.payType = payType }
    fun productId(productId: String) = apply { param.productId = productId }
    fun productName(productName: String) = apply { param.productName = productName }
    fun orderId(orderId: String) = apply { param.orderId = orderId }
    fun roleId(roleId: String) = apply { param.roleId = roleId }
    fun roleName(roleName: String) = apply { param.roleName = roleName }
    fun serverId(serverId: String) = apply { param.serverId = serverId }
    fun extra(extra: String) = apply { param.extra = extra }

    fun start(activity: Activity) {
        GoodsDealBroad.entry(activity, param)
    }
}
