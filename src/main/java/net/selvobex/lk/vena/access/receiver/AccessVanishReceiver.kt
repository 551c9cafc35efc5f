/*
 * Forwards every broadcast it receives to a single settable listener. intentFilter builds a new
 * filter for ACTION on each access.
 */
package net.selvobex.lk.vena.access.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Local broadcast [ACTION] closes the sign-in screen through its listener.
 */
class AccessVanishReceiver : BroadcastReceiver() {

    private var listener: AccessVanishListenerReceiver? = null

    fun setListenerReceiver(listener: AccessVanishListenerReceiver?) {
        this.listener = listener
    }

    /**
     * The intent is not inspected, and with no listener set the broadcast is dropped.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        listener?.onLogInFinish()
    }

    companion object {
        const val ACTION = "net.selvobex.lk.vena.access.VANISH"
        val intentFilter: IntentFilter get() = IntentFilter(ACTION)
    }
}
