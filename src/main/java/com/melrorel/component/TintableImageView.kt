package com.melrorel.component

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** ImageView whose colour filter follows a ColorStateList through the view's states. */
class TintableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var tint: ColorStateList? = null

    fun setColorFilter(tint: ColorStateList) {
        this.tint = tint
        updateTint()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        updateTint()
    }

    private fun updateTint() {
        tint?.let { super.setColorFilter(it.getColorForState(drawableState, it.defaultColor)) }
    }
}
