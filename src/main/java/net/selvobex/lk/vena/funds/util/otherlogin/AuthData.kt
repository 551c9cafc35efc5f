package net.selvobex.lk.vena.funds.util.otherlogin

import java.io.Serializable

/**
 * A third-party sign-in result: the service ([type]), its user id and display name; [mEvent] is the
 * entry event that started it.
 */
class AuthData(val type: String, val userId: String, val displayName: String) : Serializable {
    var mEvent: String = ""
}
