/*
 * Draws page-indicator dots whose highlight slides between pages. Callers set count, then call
 * goToPosition. goToPosition either animates the fractional position field or sets it at once.
 * onDraw reads that field to choose the visible window and to blend each dot's colour.
 */
package com.syrato.ppssdk.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * One dot per page, the current one in the brand colour. With more pages than maxDotsShow only
 * maxDotsShow dots are drawn, a window that follows the current page.
 */
class DotsView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var count: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var maxDotsShow: Int = 5
        set(value) {
            field = value
            invalidate()
        }

    /**
     * This is a float, so a value in mid-animation such as 1.5 gives two neighbouring dots half
     * the brand colour each.
     */
    private var position = 0f
    private var animator: ValueAnimator? = null
    private val radius = 4f * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val otherColor = ContextCompat.getColor(context, R.color.pps_sdk_grey_222)

    fun goToPosition(position: Int, animated: Boolean) {
        // Cancelling first lets a second call start from the point the running animation has
        // reached.
        animator?.cancel()
        if (animated) {
            animator = ValueAnimator.ofFloat(this.position, position.toFloat()).apply {
                addUpdateListener {
                    this@DotsView.position = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            this.position = position.toFloat()
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height asks for four radii, twice a dot's diameter, unless the parent fixes it. The
        // width follows the usual default.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((radius * 4).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val shown = min(count, maxDotsShow)
        if (shown <= 0) return
        // This centres the window on the rounded position and keeps it inside the pages. With
        // count 10, five dots shown and position 9, the start is 9 - 2 = 7, clamped to 5, so dots
        // 5 to 9 are drawn.
        val first = (position.roundToInt() - shown / 2).coerceIn(0, count - shown)
        val step = radius * 3
        // The distance from the first to the last centre is step * (shown - 1), and the row is
        // centred in the width.
        val startX = (width - step * (shown - 1)) / 2f
        for (i in 0 until shown) {
            // 1 on the current page, fading to 0 one page away while the dots move.
            val current = (1f - abs(first + i - position)).coerceIn(0f, 1f)
            paint.color = ColorUtils.blendARGB(otherColor, PPSSDK.brand.mainColor, current)
            canvas.drawCircle(startX + i * step, height / 2f, radius, paint)
        }
    }
}
