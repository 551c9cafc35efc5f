/*
 * Drives the SDK's payment flow from a plain host activity under Robolectric. Each test sets the
 * server's pay switches and starts a payment through LKAccording's builder, then builds the
 * activity that call started and checks what it shows or reports back. The listener writes into
 * paid and failed. channels and pick wait for the screen's channel list, then tap a row by the
 * name the server gives for a payType. Tests that follow an outside link first register a browser
 * activity so the ACTION_VIEW intent has a target. tearDown resets the server switches and channel
 * list that the tests change.
 */
package net.selvobex.lk.vena.goods_deal

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.LinearLayout
import android.widget.TextView
import com.example.game.server.GameServerStub
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.SdkTest
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.goods_deal.proxy.GoodsDealListener
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.weller.WellerAc
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoodsDealTest {

    private lateinit var server: GameServerStub
    private lateinit var game: Activity
    /**
     * JSON handed to the listener's success; it stays null unless success runs, which
     * googlePlayUnavailableReportsError relies on.
     */
    private var paid: String? = null
    /**
     * Set only by the listener's error callback.
     */
    private var failed = false

    @Before
    fun setUp() {
        // The returned server object is the one whose switches, channels and recorded orders the
        // tests change and read.
        server = SdkTest.init()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Back to the stand-in's defaults for the other tests. */
    @After
    fun tearDown() {
        server.isOnP = true
        server.isOnPNon = false
        // Only conversionPageReadsEachParameterWhole adds an alipay channel, so removing every
        // alipay entry returns the channel list to its state before that test.
        server.payChannels.removeAll { it.payType == "alipay" }
    }

    /** The game's call, then the screen it started. */
    private fun pay(onP: Boolean, non: Boolean = false, extra: String = ""): Activity {
        // Both switches are set before start, so every server answer during this payment reflects
        // them.
        server.isOnP = onP
        server.isOnPNon = non
        // money "6", productId and orderId "game-1" are the values later asserted in the
        // listener's JSON and in the server's recorded orders. start(game) launches a screen from
        // game rather than returning it.
        LKAccording.onPaying().onPlayingParam(object : GoodsDealListener {
            override fun success(json: String) { paid = json }
            override fun error() { failed = true }
        }).money("6").productId("gems_60").orderId("game-1").extra(extra).start(game)
        // nextStartedActivity pops the intent that start recorded on game's shadow. Building
        // GoodsDealBroad from it runs that screen through create, start and resume.
        val intent = shadowOf(game).nextStartedActivity
        return Robolectric.buildActivity(GoodsDealBroad::class.java, intent).setup().get()
    }

    private fun channels(screen: Activity): List<TextView> {
        // The list is laid out once the screen's /config request has answered.
        SdkTest.waitFor { (screen.findViewById<LinearLayout>(R.id.mWellerList)?.childCount ?: 0) > 0 }
        val list = screen.findViewById<LinearLayout>(R.id.mWellerList)
        // Every row is cast to TextView, so a row of any other view type throws
        // ClassCastException.
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * Maps payType to its display name from server.payChannels, then clicks the row with that
     * text. Either first call throws NoSuchElementException when nothing matches.
     */
    private fun pick(screen: Activity, payType: String) =
        channels(screen).first { it.text.toString() == server.payChannels.first { c -> c.payType == payType }.name }.performClick()

    private fun addBrowser() {
        // Registers an activity that resolves ACTION_VIEW with the http scheme and default
        // category, so http view intents have a target in the test's package manager.
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(SdkTest.app.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
            })
        }
    }

    private fun opened(screen: Activity): Intent {
        var opened: Intent? = null
        // Each try pops at most one started intent; the also block captures it before the null
        // check, so the intent that ends the wait is the one returned.
        SdkTest.waitFor { shadowOf(screen).nextStartedActivity?.also { opened = it } != null }
        return opened!!
    }

    @Test
    fun webPayListsChannelsAndOpensTheBrowserLink() {
        addBrowser()
        val screen = pay(onP = true)
        assertEquals(server.payChannels.map { it.name }, channels(screen).map { it.text.toString() })

        pick(screen, "browser")
        val opened = opened(screen)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The link must be exactly baseUrl followed by /order/<digits>.html. For example, baseUrl
        // + "/order/42.html" gives id "42", the key into the orders the server recorded.
        val id = Regex("^${server.baseUrl}/order/(\\d+)\\.html$").find(opened.dataString!!)!!.groupValues[1]
        assertEquals("browser", server.payOrders[id]!!["payType"])
        assertEquals("game-1", server.payOrders[id]!!["orderId"])
    }

    /** Custom pay hands the conversion page the param; a level-1 channel hands it the pre-order as dataJson. */
    @Test
    fun conversionPageReadsEachParameterWhole() {
        addBrowser()
        val extra = "{\"items\":[1,2]}"
        // Opens the custom channel and takes the URI of the intent it starts. An extra holding
        // braces, quotes and commas must come back equal to the original string as a single query
        // value.
        val custom = opened(pay(onP = true, extra = extra).also { pick(it, "custom") }).data!!
        assertEquals("6", custom.getQueryParameter("money"))
        assertEquals(extra, custom.getQueryParameter("extra"))

        // Appended before the second payment, so that payment's channel list includes alipay.
        server.payChannels.add(GameServerStub.PayChannel("Alipay", "alipay"))
        val level1 = opened(pay(onP = true).also { pick(it, "alipay") }).data!!
        // dataJson is parsed as JSON: mode carries the chosen payType, and order is the server's
        // order id, used as the key into payOrders.
        val order = JSONObject(level1.getQueryParameter("dataJson")!!)
        assertEquals("alipay", order.getString("mode"))
        assertEquals("game-1", server.payOrders[order.getString("order")]!!["orderId"])
    }

    @Test
    fun yxpayReportsSuccessWithTheParam() {
        val screen = pay(onP = true)
        pick(screen, "yxpay")
        // The yxpay channel reports through the listener's success rather than opening a link; the
        // JSON carries payType, money and orderId.
        SdkTest.waitFor { paid != null }
        val json = JSONObject(paid!!)
        assertEquals("yxpay", json.getString("payType"))
        assertEquals("6", json.getString("money"))
        assertEquals("game-1", json.getString("orderId"))
        SdkTest.waitFor { screen.isFinishing }
    }

    @Test
    fun payOffShowsGameFailedAndCloses() {
        // With isOnP and isOnPNon both true, the screen closes itself and toasts game_failed
        // instead of listing channels.
        val screen = pay(onP = true, non = true)
        SdkTest.waitFor { screen.isFinishing }
        assertEquals(SdkTest.app.getString(R.string.game_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun googlePlayUnavailableReportsError() {
        // With isOnP false the flow calls the listener's error: failed turns true, paid stays
        // null, and the screen finishes.
        val screen = pay(onP = false)
        SdkTest.waitFor { failed }
        assertEquals(null, paid)
        SdkTest.waitFor { screen.isFinishing }
    }

    @Test
    fun wellerAcEntryShowsTheSameChannels() {
        // A DealParam with only money set is enough for WellerAc.entry. channels works on this
        // screen too because it lays its rows into the same mWellerList.
        WellerAc.entry(game, DealParam().apply { money = "6" })
        val intent = shadowOf(game).nextStartedActivity
        val screen = Robolectric.buildActivity(WellerAc::class.java, intent).setup().get()
        assertEquals(server.payChannels.map { it.name }, channels(screen).map { it.text.toString() })
    }
}
