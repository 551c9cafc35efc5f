package net.selvobex.lk.vena

import android.app.Application
import com.example.game.server.GameServerStub
import net.selvobex.lk.vena.hook.LKAccording
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Shared by the tests: one server stand-in, the SDK pointed at it, and a bounded wait on the main looper. */
object SdkTest {
    val server: GameServerStub by lazy { GameServerStub().start() }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Points the SDK at the stand-in, as the game does, and lets its /config request finish. */
    fun init(): GameServerStub {
        LKAccording.init(app).withApiHost(server.baseUrl)
        idle()
        return server
    }

    /** Runs the main looper, its clock moving with real time, until [done] holds; fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Lets running requests answer: the main looper runs for [ms] milliseconds. */
    fun idle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }
}
