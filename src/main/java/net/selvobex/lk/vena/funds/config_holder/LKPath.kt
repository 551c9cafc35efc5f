package net.selvobex.lk.vena.funds.config_holder

import net.selvobex.lk.vena.hook.LKAccording

/** The terms and privacy pages on the server. */
object LKPath {
    fun serviceIdeal(): String = LKAccording.getConfigurator().urlWrapper("/terms.html")

    fun policyIdeal(): String = LKAccording.getConfigurator().urlWrapper("/privacy.html")
}
