package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util

/** Told the empty height left below the last row. */
interface UnfilledHeight {
    fun setUnfilledHeight(height: Int)
}
