package net.selvobex.lk.vena.funds.goods_deal

import com.google.gson.annotations.SerializedName

class GoodsDealBean {
    /** One pay channel of /payments: what its row shows, and the payType sent when it is picked. */
    open class NorGoodsDealBeanListItem {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("payType")
        var payType: String? = null
    }
}
