package net.selvobex.lk.vena.charts

/** The game's current role (server, role id, name...), which the game reports; banner links need it. */
class ChartsHolder private constructor() {

    private var mRoleInfo: Map<String, String> = emptyMap()

    /** Replaces the role info, e.g. `mapOf("serverId" to "s1", "roleId" to "r7")`. */
    fun setRoleInfo(roleInfo: Map<String, String>) {
        mRoleInfo = HashMap(roleInfo)
    }

    fun roleInfo(): Map<String, String> = mRoleInfo

    companion object {
        val instance by lazy { ChartsHolder() }
    }
}
