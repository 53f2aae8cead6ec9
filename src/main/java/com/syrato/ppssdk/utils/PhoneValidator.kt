/*
 * Reformats typed phone input into dash-separated groups of three, three and four digits, and
 * writes the result back to a weakly held EditText.
 */
package com.syrato.ppssdk.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.lang.ref.WeakReference

class PhoneValidator(
    private val weakEditText: WeakReference<EditText>
) : TextWatcher {

    private var current = ""

    override fun afterTextChanged(editable: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // setText re-enters this method with the formatted text, which equals current, so the loop
        // stops.
        if (s.toString() != current) {
            if (s.toString().isNotBlank()) {
                // Dashes are stripped first, so 5551 becomes 555-1- and the trailing dash is
                // trimmed to give 555-1; anything after the tenth digit is dropped.
                current = "^(\\d{0,3})(\\d{0,3})(\\d{0,4}).*$".toRegex().replace(
                    "-".toRegex().replace(s.toString(), ""), "$1-$2-$3"
                ).replace("-*$".toRegex(), "")
                weakEditText.get()?.setText(current)
                weakEditText.get()?.setSelection(current.length)
            }
        }
    }
}
