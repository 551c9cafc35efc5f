/*
 * Gets each TimerDelegate tick: seconds left when counting down, else seconds passed.
 */
package net.selvobex.lk.vena.funds.util.timer

interface ITimerListener {
    fun onTimer(counter: Long)
}
