package net.selvobex.lk.vena.funds.data_config.deal_param

import java.io.Serializable

/**
 * One payment request as the game fills it through DealParamBuilder; `payType` is set by the channel
 * the player picks. Every field that is set goes to the server (toMap).
 */
class DealParam : Serializable {
    var money: String? = null
    var payType: String? = null
    var productId: String? = null
    var productName: String? = null
    /** The game's own order id. */
    var orderId: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var serverId: String? = null
    var extra: String? = null

    fun toMap(): Map<String, String> = listOf(
        "money" to money, "payType" to payType, "productId" to productId, "productName" to productName,
        "orderId" to orderId, "roleId" to roleId, "roleName" to roleName, "serverId" to serverId,
        "extra" to extra
    ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
}
