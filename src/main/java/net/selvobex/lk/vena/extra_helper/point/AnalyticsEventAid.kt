package net.selvobex.lk.vena.extra_helper.point

import net.selvobex.lk.vena.util.LogUtils

/**
 * Stand-in for the analytics service: each event is logged with the user it belongs to.
 */
class AnalyticsEventAid private constructor() {
    private var mUserId = ""

    companion object {
        private const val TAG = "AnalyticsEventAid"

        /** Both `AnalyticsEventAid.instance` and `AnalyticsEventAid.getInstance()` reach it. */
        val instance = AnalyticsEventAid()

        @JvmName("obtainInstance")
        fun getInstance() = instance
    }

    fun userId(userId: String) {
        mUserId = userId
        LogUtils.d(TAG, "userId $userId")
    }

    fun gameSigIn() = event("sign_up")

    fun inLogin() = event("login")

    fun clickPayDialog(money: String) = event("pay_dialog money=$money")

    private fun event(name: String) {
        LogUtils.d(TAG, "$name user=$mUserId")
    }
}
