package net.selvobex.lk.vena.funds.util.timer

import android.os.Handler
import android.os.Looper

/**
 * Ticks once a second on the main thread for the set duration (seconds): [ITimerListener.onTimer] gets
 * the seconds left (counting down) or passed (counting up), [EndTimerListener.onTheEnd] comes at the end.
 */
class TimerDelegate private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private var timerListener: ITimerListener? = null
    private var endListener: EndTimerListener? = null
    private var duration = 0L
    private var countDown = false
    private var passed = 0L
    private val tick = Runnable {
        passed++
        report()
    }

    companion object {
        fun newInstance(): TimerDelegate = TimerDelegate()
    }

    fun setTimerListener(listener: ITimerListener) {
        timerListener = listener
    }

    fun setEndTimerListener(listener: EndTimerListener) {
        endListener = listener
    }

    fun setDuration(seconds: Long) {
        duration = seconds
    }

    fun setIsCountDown(isCountDown: Boolean) {
        countDown = isCountDown
    }

    fun startTimer() {
        handler.removeCallbacks(tick)
        passed = 0
        report()
    }

    fun stopTimer() {
        handler.removeCallbacks(tick)
    }

    private fun report() {
        if (passed >= duration) {
            endListener?.onTheEnd()
            return
        }
        timerListener?.onTimer(if (countDown) duration - passed else passed)
        handler.postDelayed(tick, 1000)
    }
}
