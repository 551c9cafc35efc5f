package net.selvobex.lk.vena.funds.ui.braod

import androidx.appcompat.app.AppCompatActivity
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper

/**
 * Base of the SDK's screens. Back goes first to the newest shown page; if it does not take it, the back
 * stack is popped, and with no page left [onBackPressedSupport] runs.
 */
abstract class KBaseBroad : AppCompatActivity() {

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val top = fm.fragments.lastOrNull { it is KBasePaper && it.isAdded && !it.isHidden } as KBasePaper?
        if (top?.onBackPressedSupport() == true) return
        if (fm.backStackEntryCount > 0) fm.popBackStack() else onBackPressedSupport()
    }

    /** The screen's own back handling; the default closes it. */
    open fun onBackPressedSupport() {
        finish()
    }
}
