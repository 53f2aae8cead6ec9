/*
 * Adapts TextWatcher to three optional lambdas, with null ones ignored.
 */
package com.syrato.ppssdk.utils

import android.text.Editable
import android.text.TextWatcher

class KotlinTextWatcher(
    private val onAfterText: ((Editable?) -> Unit)? = null,
    private val onBefore: ((CharSequence?, Int, Int, Int) -> Unit)? = null,
    private val onChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        onAfterText?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // The two four-argument lambdas share a type but not an argument meaning. onBefore gets
        // (start, count, after), while onChanged gets (start, before, count).
        onBefore?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChanged?.invoke(s, start, before, count)
    }

}
