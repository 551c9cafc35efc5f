package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged

/** The SDK's input field. */
class EditTextWithDelete @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /** The text as typed; whitespace counts as content (SignUpViewPanel.allFieldsFilled). */
    val textString: String
        get() = text?.toString() ?: ""

    fun setOnAfterTextChanged(block: () -> Unit) {
        doAfterTextChanged { block() }
    }
}
