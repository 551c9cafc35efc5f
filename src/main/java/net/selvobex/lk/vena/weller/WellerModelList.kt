/*
 * Reply of the "/payments" call, holding the channel list and a money string, handed to
 * getPayListChanel's success callback.
 */
package net.selvobex.lk.vena.weller

import com.google.gson.annotations.SerializedName
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealBean

data class WellerModelList(
    @SerializedName("list")
    val list: List<GoodsDealBean.NorGoodsDealBeanListItem>,

    @SerializedName("money")
    val money: String = ""
)
