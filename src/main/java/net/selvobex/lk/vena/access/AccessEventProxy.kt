package net.selvobex.lk.vena.access

/**
 * What the sign-in screen offers its panels: the entry type and the agreement flag.
 */
interface AccessEventProxy {
    fun isAuthLogin(): Boolean
    fun isSwitchAccount(): Boolean
    fun isOutTokenEntry(): Boolean
    fun setUserIdeAgree(isUserDeal: Boolean)
    fun userIdeAgree(): Boolean
    fun getEvent(): String
}
