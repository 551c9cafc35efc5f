/*
 * TimerDelegate calls this once the seconds passed reach the set duration.
 */
package net.selvobex.lk.vena.funds.util.timer

interface EndTimerListener {
    fun onTheEnd()
}
