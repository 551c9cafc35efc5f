/*
 * Shows the questions linked to one chat question. On attach it posts questionId to the server and
 * adds one tappable text row for each returned question. A tap sends that question's title and id
 * to the chat and closes the popup straight away, without waiting for the server's answer.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.BasePopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatAddBean

/**
 * Lists the questions linked to [questionId]. A pick asks that question in the chat; the question
 * and the service's answer reach the list by polling.
 */
class ServiceMoreMsgPop(context: Context) : BasePopupView(context) {
    /**
     * Every field has a default, so the class has a no-arg constructor and fields missing from the
     * JSON stay empty strings.
     */
    class Quest(val id: String = "", val title: String = "")
    class QuestLs(val list: List<Quest>? = null)

    var questionId: String = ""
    private val mList: LinearLayout

    init {
        View.inflate(context, R.layout.lk_july_pop_service_more_msg, this)
        mList = findViewById(R.id.mList)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        "/chatMore".post().addParam("questionId", questionId).asyncObj(ModulesClazz(QuestLs::class.java)) { res ->
            success(res) { ls ->
                ls.list.orEmpty().forEach { q ->
                    mList.addView(TextView(mList.context).apply {
                        text = q.title
                        // The padding values are raw pixels, so the row height varies with screen
                        // density.
                        setPadding(0, 24, 0, 24)
                        setOnClickListener { ask(q) }
                    })
                }
            }
            // Only success and failure are handled; a cancel adds no rows and shows nothing.
            failure(res) { ToastView.toastInfo(mList.context, it.msg) }
        }
    }

    private fun ask(q: Quest) {
        "/chatSend".post().addParam("content", q.title).addParam("questionId", q.id)
            .asyncObj(ModulesClazz(ChatAddBean::class.java)) { }
        dismiss()
    }
}
