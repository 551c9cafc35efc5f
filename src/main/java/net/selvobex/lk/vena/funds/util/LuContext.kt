/*
 * Forwards LKAccording.getContext(), so util code gets its Context from one place.
 */
package net.selvobex.lk.vena.funds.util

import android.content.Context
import net.selvobex.lk.vena.hook.LKAccording

object LuContext {
    fun getContext(): Context = LKAccording.getContext()
}
