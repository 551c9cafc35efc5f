package net.selvobex.lk.vena.hook

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.access.proxy.AccessAccord
import net.selvobex.lk.vena.funds.util.GameConfigBean
import net.selvobex.lk.vena.goods_deal.proxy.GoodsDealAccord

/**
 * The SDK's hook for the game: [init] it with a context and set the server address and the other
 * settings on the [Configurator] it returns. Then the game signs in and pays through [userEvent]
 * and [onPaying].
 */
object LKAccording {
    /** The application context given to [init]. */
    lateinit var context: Context
        private set

    val configurator = Configurator()

    @JvmName("obtainContext")
    fun getContext(): Context = context

    @JvmName("obtainConfigurator")
    fun getConfigurator(): Configurator = configurator

    /**
     * Keeps the application context and fetches `/config` once; the fetch is posted to the main
     * looper so that the game's `with…` calls on the returned configurator have run first.
     */
    fun init(context: Context): Configurator {
        this.context = context.applicationContext
        Handler(Looper.getMainLooper()).post { loadConfig() }
        return configurator
    }

    fun isDebug(): Boolean = configurator.debug

    fun userEvent(): AccessAccord = AccessAccord.getInstance()

    fun onPaying(): GoodsDealAccord = GoodsDealAccord.getInstance()

    private fun loadConfig() {
        post("/config").asyncObj(ModulesClazz(GameConfigBean::class.java)) { res ->
            success(res) {
                configurator.gameApiUrl = it.gameApiUrl
                configurator.gameBackground = it.gameBackground
            }
        }
    }
}
