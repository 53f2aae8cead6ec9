/*
 * Scales a Rect in place about its centre. For example, factor 1.5 on width 100 moves left and
 * right out by 25 each.
 */
package com.syrato.ppssdk.extensions

import android.graphics.Rect

fun Rect.scale(factor: Float) {
    val w = right - left
    val h = bottom - top
    top -= ((factor - 1) * h / 2.0f).toInt()
    bottom += ((factor - 1) * h / 2.0f).toInt()
    left -= ((factor - 1) * w / 2.0f).toInt()
    right += ((factor - 1) * w / 2.0f).toInt()
}
