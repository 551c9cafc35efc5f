/*
 * Keeps, in one lazily created instance, the listener for the current deal: onPlayingParam stores
 * it and returns a fresh DealParamBuilder, getIPayListener hands it out, and payingEnd clears it.
 */
package net.selvobex.lk.vena.goods_deal.proxy

import kotlin.jvm.JvmStatic

class GoodsDealAccord private constructor() {

    companion object {
        private var mInstance: GoodsDealAccord? = null

        @JvmStatic
        fun getInstance(): GoodsDealAccord {
            mInstance?.let {
                return it
            }
            mInstance = GoodsDealAccord()
            return mInstance!!
        }
    }

    private var mGoodsDealListener: GoodsDealListener? = null

    /**
     * A later call replaces the earlier listener, and null is accepted.
     */
    fun onPlayingParam(mGoodsDealListener: GoodsDealListener?): DealParamBuilder {
        this.mGoodsDealListener = mGoodsDealListener
        return DealParamBuilder()
    }

    fun getIPayListener(): GoodsDealListener? {
        return mGoodsDealListener
    }

    fun payingEnd() {
        mGoodsDealListener = null
    }


}
