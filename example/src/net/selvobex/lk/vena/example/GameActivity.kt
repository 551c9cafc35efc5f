/*
 * Host activity for the sample. It points the SDK at the server URL from the "server" extra and
 * registers a sign-out listener. It then builds a vertical layout of a result TextView followed by
 * one button per SDK entry. Every SDK callback ends in show, which writes into result, the view
 * ExampleRun reads after each click.
 */
package net.selvobex.lk.vena.example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import net.selvobex.lk.vena.access.proxy.AccessCallback
import net.selvobex.lk.vena.access.proxy.AccessExit
import net.selvobex.lk.vena.goods_deal.proxy.GoodsDealListener
import net.selvobex.lk.vena.hook.LKAccording

/** The host game's part: points the SDK at its server and has one button per SDK entry. */
class GameActivity : Activity() {

    lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty host string rather than null.
        LKAccording.init(application).withApiHost(intent.getStringExtra("server") ?: "")
        val access = LKAccording.userEvent()
        access.userLoginExit = object : AccessExit {
            override fun onLoginExit() = show("signed out")
        }
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        result = TextView(this).also { root.addView(it) }
        // Buttons are appended in call order, so the layout reads Sign in, User center, Service,
        // Pay, Sign out, which is the order ExampleRun clicks them.
        fun button(text: String, action: () -> Unit) =
            root.addView(Button(this).apply { this.text = text; setOnClickListener { action() } })
        button("Sign in") {
            access.onLogin(this, object : AccessCallback {
                override fun onLoginSuccess(userInfoStr: String) = show("signed in: $userInfoStr")
            })
        }
        button("User center") { access.enterUserCenter(this) }
        button("Service") { access.enterService(this) }
        button("Pay") {
            LKAccording.onPaying().onPlayingParam(object : GoodsDealListener {
                override fun success(json: String) = show("paid: $json")
                override fun error() = show("not paid")
            }).money("6").productId("gems_60").productName("60 gems").start(this)
        }
        button("Sign out") { access.userClear(this) }
        setContentView(root)
    }

    private fun show(text: String) {
        result.text = text
    }
}
