package net.selvobex.lk.vena.access.proxy

/** The game's sign-in callback: the signed-in user as JSON. */
fun interface AccessCallback {
    fun onLoginSuccess(userInfoStr: String)
}
