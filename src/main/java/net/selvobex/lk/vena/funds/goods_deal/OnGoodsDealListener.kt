package net.selvobex.lk.vena.funds.goods_deal

/** What a GoodsDealHelper tells the screen that pays. */
interface OnGoodsDealListener {
    /** The payment ended: paid or not, with a message to show. */
    fun onResult(notifyStatus: Boolean, msg: String?)
    fun onShowDialog(isShowDialog: Boolean)
    fun onVanish()
}
