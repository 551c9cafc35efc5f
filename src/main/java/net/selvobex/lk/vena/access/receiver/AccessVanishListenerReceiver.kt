/*
 * Called by AccessVanishReceiver when its broadcast arrives.
 */
package net.selvobex.lk.vena.access.receiver

interface AccessVanishListenerReceiver {
    fun onLogInFinish()
}
