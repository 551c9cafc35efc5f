package net.selvobex.lk.vena.access.proxy

/** Told when the user is signed out. */
fun interface AccessExit {
    fun onLoginExit()
}
