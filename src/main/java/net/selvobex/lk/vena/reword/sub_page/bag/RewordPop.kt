package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.BasePopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.ToastView
import org.json.JSONObject

/** Claims a gift when shown and shows the code the server gives the player, with copy and close. */
class RewordPop(context: Context) : BasePopupView(context) {

    private var mGiftId = ""
    private val mCode: TextView
    private val mCopy: View

    init {
        View.inflate(context, R.layout.lk_gift_pop, this)
        mCode = findViewById(R.id.mGiftCode)
        mCopy = findViewById(R.id.mGiftCopy)
        mCopy.setOnClickListener {
            ClipboardUtils.copyText(mCode.text)
            ToastView.toastInfo(context, context.getString(R.string.lk_gift_copied))
        }
        findViewById<View>(R.id.mGiftClose).setOnClickListener { dismiss() }
    }

    fun setGiftId(id: String): RewordPop = apply { mGiftId = id }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The server makes one code per player and gift; claiming again answers the same code.
        "/getGift".post().addParam("id", mGiftId).asyncJsonString { res ->
            successRaw(res) {
                mCode.text = JSONObject(it).optString("code")
                mCopy.visibility = VISIBLE
            }
            failure(res) { mCode.text = it.msg }
            cancel(res) { mCode.setText(R.string.lk_str_not_network) }
        }
    }
}
