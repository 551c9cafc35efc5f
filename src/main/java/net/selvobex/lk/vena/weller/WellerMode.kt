/*
 * Channel item with its description, plus the string codes that WellerHelper compares against
 * payType and the reply's mode field.
 */
package net.selvobex.lk.vena.weller

import com.google.gson.annotations.SerializedName
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealBean

data class WellerMode(
    @SerializedName("des")
    val des: String
): GoodsDealBean.NorGoodsDealBeanListItem() {
    companion object{
        /**
         * For this payType, success is reported without opening any page.
         */
        const val APPS_FLYER_ORDER = "yxpay"
        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"
        const val MODEL_PAY_A_LI_PAY = "alipay"
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"
        const val MODEL_PAY_HEE_PAY = "heepay"

        const val MODEL_PAY_WEB_VIEW = "webview"

        const val MODEL_PAY_BROWSER = "browser"

        const val customPay = "custom"
        const val googlePaying = "gopay"
    }
}
