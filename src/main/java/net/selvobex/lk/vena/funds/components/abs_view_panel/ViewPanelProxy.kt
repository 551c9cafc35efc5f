package net.selvobex.lk.vena.funds.components.abs_view_panel

/**
 * The host of a panel stack (a screen or a page). Both calls do nothing unless the host overrides them.
 */
interface ViewPanelProxy {

    /** Closes the whole stack. */
    fun removeAllFromParent() {}

    fun removeFromParent() {}
}
