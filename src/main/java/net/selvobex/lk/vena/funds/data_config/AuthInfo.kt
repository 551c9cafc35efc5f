package net.selvobex.lk.vena.funds.data_config

import com.google.gson.Gson
import java.util.UUID
import net.selvobex.lk.vena.funds.util.ACache

/** The sign-in state, kept as JSON in [ACache]: the signed-in user and the saved accounts. */
object AuthInfo {
    private const val USER = "auth_user"
    private const val ACCOUNTS = "auth_accounts"
    private const val UUID_KEY = "auth_uuid"
    private val gson = Gson()

    fun getLogInUser(): AuthUser? = gson.fromJson(ACache.get().getAsString(USER), AuthUser::class.java)

    fun getAccountList(): List<AuthUser> =
        gson.fromJson(ACache.get().getAsString(ACCOUNTS), Array<AuthUser>::class.java)?.toList() ?: emptyList()

    /** Signs [user] in and puts it first in the saved accounts, in place of an entry with its userid. */
    fun saveLogInUser(user: AuthUser?) {
        ACache.get().put(USER, gson.toJson(user))
        user ?: return
        ACache.get().put(ACCOUNTS, gson.toJson(listOf(user) + getAccountList().filter { it.userid != user.userid }))
    }

    /** Signs out; the saved accounts stay. */
    fun exitLogin() = ACache.get().put(USER, "")

    /** A random id made once for this install. */
    fun getUuid(): String = ACache.get().getAsString(UUID_KEY).ifEmpty {
        UUID.randomUUID().toString().also { ACache.get().put(UUID_KEY, it) }
    }

    fun isLoginOut(): Boolean = getLogInUser() == null

    /** The signed-in user's id, "" when signed out. */
    val userid: String get() = getLogInUser()?.userid ?: ""
}
