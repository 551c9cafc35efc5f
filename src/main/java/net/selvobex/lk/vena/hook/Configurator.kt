package net.selvobex.lk.vena.hook

/** The game's settings for the SDK; each `with…` returns the configurator. */
class Configurator internal constructor() {
    private var apiHost = ""
    internal var debug = false

    /** Set once a sign-in result has been handed to the game. */
    var reFreshTokenOver = false
        private set

    /** Third-party keys, from the server's `/config`. */
    var gameApiUrl: GameApiUrl? = null
        internal set

    /** User-center texts, from the server's `/config`. */
    var gameBackground: GameBackground? = null
        internal set

    /** The game server's address, e.g. `http://host:port`. */
    fun withApiHost(url: String): Configurator = apply { apiHost = url.trimEnd('/') }

    fun withDebug(debug: Boolean): Configurator = apply { this.debug = debug }

    fun withReFreshTokenOver(over: Boolean): Configurator = apply { reFreshTokenOver = over }

    /** The server address + [path]; a full http URL is kept as it is. */
    fun urlWrapper(path: String): String = if (path.startsWith("http")) path else apiHost + path
}

/** `gameApiUrl` of `/config`. */
class GameApiUrl(
    val fbId: String? = null,
    val fbToken: String? = null,
    val googleClientId: String? = null,
    val mAppKey: String? = null,
)

/** `gameBackground` of `/config`. */
class GameBackground(val gamePackageDes: String? = null, val rolErrorContent: String? = null)
