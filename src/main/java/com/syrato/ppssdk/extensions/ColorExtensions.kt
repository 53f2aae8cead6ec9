/*
 * Turns colour strings into colour ints and colours a substring with a span.
 */
package com.syrato.ppssdk.extensions

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.annotation.ColorInt

fun String?.toHex() : Int {
    return this?.let {
        // This return exits toHex directly. Only null gives 0, and an unparsable string throws
        // from Color.parseColor.
        return Color.parseColor(it)
    } ?: 0
}

fun String?.tint(text: String, @ColorInt withColor: Int): SpannableString {
    return this?.let {
        val spannable = SpannableString(it)
        // Only the first occurrence is coloured, so "Pay now" with "now" spans 4 to 7.
        val start = it.indexOf(text)
        val end = start + text.length
        // the span is only applied when the text occurs in the string
        if (start >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(withColor),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        spannable
    } ?: SpannableString("")
}
