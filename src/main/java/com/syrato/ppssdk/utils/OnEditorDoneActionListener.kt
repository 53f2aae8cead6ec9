/*
 * Calls the wrapped callback only for the keyboard's Done action and returns true to consume it;
 * other actions return false.
 */
package com.syrato.ppssdk.utils

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class OnEditorDoneActionListener(
    val listener: () -> Unit
): TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?) =
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            listener.invoke()
            true
        } else false
}
