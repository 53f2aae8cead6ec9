/*
 * View helpers: run a callback once after the next global layout pass, and show or hide a view
 * while keeping its space.
 */
package com.syrato.ppssdk.extensions

import android.view.View
import android.view.ViewTreeObserver

fun View.waitForLayout(f: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Unregistering first keeps later layout passes from calling f again.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            f()
        }
    })
}

var View.invisible: Boolean
    get() = visibility == View.INVISIBLE
    set(value) {
        // Setting false also makes a GONE view visible.
        visibility = if (value) View.INVISIBLE else View.VISIBLE
    }
