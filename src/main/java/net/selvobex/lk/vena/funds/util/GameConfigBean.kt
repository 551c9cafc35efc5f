package net.selvobex.lk.vena.funds.util

import net.selvobex.lk.vena.hook.GameApiUrl
import net.selvobex.lk.vena.hook.GameBackground

/** The `/config` answer: the pay switches and the two configuration objects. */
class GameConfigBean(
    val isOnPNon: Boolean = false,
    val isOnP: Boolean = false,
    val gameApiUrl: GameApiUrl? = null,
    val gameBackground: GameBackground? = null,
)
