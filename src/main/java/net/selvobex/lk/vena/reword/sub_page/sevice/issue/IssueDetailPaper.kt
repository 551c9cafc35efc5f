/*
 * Shows one service question. newInstance stores the question id in the arguments. onCreateView
 * inflates the page, posts the id to the server and fills the title and answer views when the
 * answer arrives. On failure the server's message appears as a toast, and on cancel the no-network
 * text does; in both cases the views keep their inflated content. The back button pops this paper.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.issue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean.IssueBean

/** A question's title and answer, from `/serviceQuestionDetail`. */
class IssueDetailPaper : KBasePaper() {

    companion object {
        /**
         * Storing the id in the arguments keeps it if the fragment is re-created.
         */
        fun newInstance(questionId: String): IssueDetailPaper =
            IssueDetailPaper().apply { arguments = bundleOf("questionId" to questionId) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.lk_issue_detail_paper, container, false)
        root.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }
        // A missing argument sends an empty question_id instead of failing here.
        post("/serviceQuestionDetail")
            .addParam("question_id", arguments?.getString("questionId").orEmpty())
            .asyncObj(ModulesClazz(IssueBean::class.java)) {
                success {
                    root.findViewById<TextView>(R.id.mTitle).text = it.title
                    root.findViewById<TextView>(R.id.mDes).text = it.description
                }
                failure {
                    ToastView.toastInfo(root.context, it.msg)
                }
                cancel {
                    ToastView.toastInfo(root.context, root.context.getString(R.string.lk_str_not_network))
                }
            }
        return root
    }
}
