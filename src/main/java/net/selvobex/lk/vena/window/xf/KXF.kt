package net.selvobex.lk.vena.window.xf

import android.app.Activity

/**
 * The floating window's state: the player's yz and vip from the gift list, and whether the user
 * info should be hinted after a sign-in. No window is drawn.
 */
class KXF private constructor() {
    var mHintUserInfo = false
    var yz = 0
        private set
    var vip = 0
        private set

    companion object {
        private var mInstance: KXF? = null

        fun getInstance(): KXF {
            return mInstance ?: KXF().also { mInstance = it }
        }
    }

    fun setFloat(yz: Int, vip: Int) {
        this.yz = yz
        this.vip = vip
    }

    /** On sign-out the state is cleared. */
    fun onDestroy(activity: Activity?) {
        mHintUserInfo = false
        yz = 0
        vip = 0
    }
}
