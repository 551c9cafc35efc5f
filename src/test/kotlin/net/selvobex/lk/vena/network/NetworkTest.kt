/*
 * Exercises the network helpers against the server object from SdkTest.init. Each test posts to a
 * route and waits for one of the callbacks success, successRaw, failure or cancel to fire. The
 * test registers the /test-empty and /test-fail routes itself. /config is the server's own config
 * route; the first test changes its switches and restores them in a finally block. The cancel case
 * points the API host at an unused local port and puts it back right after the request is issued.
 */
package net.selvobex.lk.vena.network

import com.example.game.network.callback.Err
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.example.game.server.GameServerStub
import com.example.game.server.fail
import net.selvobex.lk.vena.SdkTest
import net.selvobex.lk.vena.funds.util.GameConfigBean
import net.selvobex.lk.vena.hook.LKAccording
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The network module's four outcomes, through real requests to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private lateinit var server: GameServerStub

    @Before
    fun setUp() {
        server = SdkTest.init()
    }

    @Test
    fun successGivesTheParsedBean_andInitKeepsTheConfig() {
        // Changed before the post so the parsed bean shows them. The finally block restores both
        // even when an assertion fails.
        server.isOnPNon = true
        server.gameBackground["gamePackageDes"] = "new gifts"
        try {
            var bean: GameConfigBean? = null
            post("/config").asyncObj(ModulesClazz(GameConfigBean::class.java)) { res -> success(res) { bean = it } }
            SdkTest.waitFor { bean != null }
            assertEquals(true, bean!!.isOnPNon)
            assertEquals("new gifts", bean!!.gameBackground?.gamePackageDes)
            // Calling init again fetches /config once more. The wait passes once the configurator
            // holds the changed description.
            SdkTest.init()
            SdkTest.waitFor { LKAccording.getConfigurator().gameBackground?.gamePackageDes == "new gifts" }
        } finally {
            server.isOnPNon = false
            server.gameBackground["gamePackageDes"] = "Claim your gift bags here"
        }
    }

    @Test
    fun successRawWhenTheAnswerHasNoData() {
        // This route answers with no data. The helper then gives successRaw the body "{}" and
        // never calls success, as asserted below.
        server.route("/test-empty") { null }
        var raw: String? = null
        var parsed = false
        post("/test-empty").asyncObj(ModulesClazz(GameConfigBean::class.java)) {
            success { parsed = true }
            successRaw { raw = it }
        }
        SdkTest.waitFor { raw != null }
        assertEquals("{}", raw)
        assertFalse(parsed)
    }

    @Test
    fun failureGivesTheServersCodeAndMsg() {
        // fail("no such order", 7) makes the server answer with code 7 and that message, which
        // failure exposes as the Err's code and msg.
        server.route("/test-fail") { fail("no such order", 7) }
        var err: Err? = null
        "/test-fail".post().asyncJsonString { res -> failure(res) { err = this } }
        SdkTest.waitFor { err != null }
        assertEquals(7, err!!.code)
        assertEquals("no such order", err!!.msg)
    }

    @Test
    fun cancelWhenNothingAnswers() {
        var cancelled = false
        // Nothing answers on port 1 of loopback here, so the request ends in cancel. The finally
        // block restores the host once the post is issued, so later requests reach the server
        // again.
        LKAccording.getConfigurator().withApiHost("http://127.0.0.1:1")
        try {
            post("/config").asyncObj(ModulesClazz(GameConfigBean::class.java)) { res -> cancel(res) { cancelled = true } }
        } finally {
            LKAccording.getConfigurator().withApiHost(server.baseUrl)
        }
        SdkTest.waitFor { cancelled }
    }
}
