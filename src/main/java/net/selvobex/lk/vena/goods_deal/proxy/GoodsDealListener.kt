package net.selvobex.lk.vena.goods_deal.proxy

/** The game's payment result: success with the paid DealParam as JSON, or error. */
interface GoodsDealListener {
    fun success(json: String)
    fun error()
}
