/*
 * Switches one image view between three states. Every public setup call goes through show. show
 * first stops any running rotation and puts the icon upright, then sets the icon and its tint.
 * Only the progress state starts a new endless rotation. That animator is kept in turning, so the
 * next state change, or detaching from the window, can cancel it.
 */
package com.syrato.ppssdk.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R

/**
 * A state icon: progress (the icon keeps turning), success or failure. Without arguments the
 * states use the wait, finalized and fail icons.
 */
class LoadingImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var turning: ObjectAnimator? = null

    fun setupProgress() = show(R.drawable.pps_sdk_wait, PPSSDK.brand.mainColor, 0f)

    /**
     * The icon starts turning from startAngle degrees.
     */
    fun setupProgress(@DrawableRes icon: Int, @ColorRes color: Int, startAngle: Float) =
        show(icon, ContextCompat.getColor(context, color), startAngle)

    fun setupSuccess() = show(R.drawable.pps_sdk_finalized, PPSSDK.brand.mainColor, null)

    fun setupSuccess(@DrawableRes icon: Int, @ColorRes color: Int) =
        show(icon, ContextCompat.getColor(context, color), null)

    fun setupFailure() = setupFailure(R.drawable.pps_sdk_fail)

    /**
     * The failure tint is always the cancelled-order colour; callers can choose only the icon.
     */
    fun setupFailure(@DrawableRes icon: Int) =
        show(icon, ContextCompat.getColor(context, R.color.pps_sdk_order_cancelled), null)

    /**
     * A null startAngle stops the turning and sets the icon upright.
     */
    private fun show(@DrawableRes icon: Int, @ColorInt color: Int, startAngle: Float?) {
        turning?.cancel()
        // Resetting rotation matters because a cancelled animator leaves the view at whatever
        // angle it had reached.
        turning = null
        rotation = 0f
        setImageResource(icon)
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        startAngle?.let {
            // The icon makes one full turn per second at constant speed. For example, a startAngle
            // of 90 runs from 90 to 450 and then repeats.
            turning = ObjectAnimator.ofFloat(this, View.ROTATION, it, it + 360f).apply {
                duration = 1000L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        turning?.cancel()
        super.onDetachedFromWindow()
    }
}
