package net.selvobex.lk.vena.funds.util

import android.content.Context
import android.widget.Toast

object ToastView {
    /** Shows [msg] in a plain short toast. */
    fun toastInfo(context: Context, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
