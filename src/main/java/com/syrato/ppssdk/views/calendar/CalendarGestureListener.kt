/*
 * Passes the coordinates of a confirmed single tap to the callback and reports every single tap as
 * handled.
 */
package com.syrato.ppssdk.views.calendar

import android.view.GestureDetector
import android.view.MotionEvent

class CalendarGestureListener(val listener: (Float, Float) -> Unit) :
    GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        e?.let {
            listener.invoke(it.x, it.y)
        }
        return true
    }
}
