/*
 * Tints the indeterminate spinner with the brand main color on creation; changeColor swaps in
 * another color the same way.
 */
package com.syrato.ppssdk.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import com.syrato.ppssdk.PPSSDK

class CustomProgressView(context: Context, attrs: AttributeSet?) : ProgressBar(context,attrs) {

    init {
        indeterminateDrawable.colorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * SRC_ATOP keeps the drawable's alpha but replaces its color, so only its drawn pixels take
     * the tint.
     */
    fun changeColor(@ColorInt color:Int) {
        indeterminateDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}
