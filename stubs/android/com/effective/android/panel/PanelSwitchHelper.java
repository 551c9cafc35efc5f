// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only what the chat page uses.
package com.effective.android.panel;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Closes the soft keyboard of the chat input. */
public class PanelSwitchHelper {
    private final Activity activity;
    private final EditText input;

    public PanelSwitchHelper(Activity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    /** Hides the soft keyboard of the input and clears its focus. */
    public void resetState() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.clearFocus();
    }
}
