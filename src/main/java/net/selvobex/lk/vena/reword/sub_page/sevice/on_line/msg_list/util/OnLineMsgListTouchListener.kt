package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.PanelSwitchHelper

/** Touching the list closes the keyboard; the touch still goes to the list. */
class OnLineMsgListTouchListener(private val mHelper: PanelSwitchHelper?) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            mHelper?.resetState()
        }
        return false
    }
}
