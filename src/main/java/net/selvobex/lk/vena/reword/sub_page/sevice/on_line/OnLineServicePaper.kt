package net.selvobex.lk.vena.reword.sub_page.sevice.on_line

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.effective.android.panel.PanelSwitchHelper
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatAddBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.OnLineMsgListPaper

/**
 * The online chat: the message list (OnLineMsgListPaper) above an input and a send button. A sent
 * text goes to the server and the stored message is added to the list.
 */
class OnLineServicePaper : KBasePaper() {

    companion object {
        fun newInstance(): OnLineServicePaper = OnLineServicePaper()
    }

    private val mList = OnLineMsgListPaper.newInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.lk_july_online_service_paper, container, false)
        val input = view.findViewById<EditText>(R.id.mInput)
        // The list hands the helper to its touch listener when its view is made, so it is set first.
        mList.mHelper = PanelSwitchHelper(requireActivity(), input)
        childFragmentManager.beginTransaction().replace(R.id.mMsgContainer, mList).commit()
        view.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }
        view.findViewById<View>(R.id.mSend).setOnClickListener { send(input) }
        return view
    }

    private fun send(input: EditText) {
        val text = input.text.toString().trim()
        if (text.isEmpty()) return
        post("/chatSend").addParam("content", text).asyncObj(ModulesClazz(ChatAddBean::class.java)) { res ->
            success(res) {
                input.setText("")
                mList.addChatModel(listOf(it))
            }
            failure(res) { ToastView.toastInfo(input.context, it.msg) }
            cancel(res) { ToastView.toastInfo(input.context, input.context.getString(R.string.lk_str_not_network)) }
        }
    }
}
