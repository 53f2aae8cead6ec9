/*
 * A floating action button that draws a circular count badge on its content circle and animates
 * the badge when the count changes. New counts arrive through a broadcast receiver that is
 * registered only while the view is attached, and go to changeValueWithAnimation. That method
 * stores the target in pendingCount and starts an increase or a decrease AnimatorSet. The set's
 * end listener then commits pendingCount into count. onMeasure computes the badge geometry from
 * the measured content rect and builds each animation set once. onDraw reads the shared state
 * (isAnimating, pendingCount, the bounds rects and the paint alphas) that the animators change.
 */
package com.syrato.ppssdk.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.ArgumentsName
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

internal class CartButton(context: Context, attr: AttributeSet? = null) : FloatingActionButton(context, attr) {
    // paints used for drawing count circle, text, shadow and stroke
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.LEFT
        typeface = ResourcesCompat.getFont(context, R.font.pps_sdk_ebrima_bold)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, Resources.getSystem().displayMetrics)
    }
    private val tintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val animatedTintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val animationBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = 1F * Resources.getSystem().displayMetrics.density
        alpha = 0
        color = PPSSDK.brand.mainColor
    }
    private val strokeTintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = 1F * Resources.getSystem().displayMetrics.density
    }
    private val shadowPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        // half-transparent black shadow
        setShadowLayer(9F, -2F, 2F, 0x80000000.toInt())
    }.also {
        // Runs while the fields are initialised and switches the whole view to a software layer,
        // so the shadow layer set on this paint is drawn under the circles, not only under text.
        setLayerType(LAYER_TYPE_SOFTWARE, it)
    }

    /**
     * Maximum count with '+' sign, e.g. '99+'
     * */
    private var countMaxStr = "99"

    /**
     * Current cart item count text
     * */
    private var countStr = ""

    /**
     * Cart item count bound
     * */
    private var counterBounds = RectF()

    /**
     * Animated cart item count bound
     * */
    private var animatedCounterBounds = RectF()

    /**
     * Cart item count stroke bound
     * */
    private var strokeBounds = RectF()

    /**
     * Cart item count shadow bound
     * */
    private var shadowBounds = RectF()

    /**
     * Cart item count text bound
     * */
    private var counterTextBounds = Rect()

    /**
     * Animated cart item count text bound
     * */
    private var animatedCounterTextBounds = Rect()

    /**
     * Maximum cart item count text bound with '+' sign, e.g. '99+'
     * */
    private var counterMaxTextBounds = Rect()

    /**
     * Cart item count center point on [fabBounds]
     * */
    private var counterPossibleCenter = PointF()

    /**
     * FAB button content bound
     * */
    var fabBounds: Rect = Rect()
        /**
         * Filled by calculateCounterBounds during every measure pass; onDraw also uses it as the
         * circle behind the glow effect.
         */
        private set

    /**
     * Cart item count text color
     * */
    var counterTextColor: Int
        get() = textPaint.color
        set(value) {
            // The stroke ring takes the text color, so the thin outline around the badge always
            // matches the digits; badge size is unchanged, so no relayout is needed.
            if (textPaint.color != value) {
                textPaint.color = value
                strokeTintPaint.color = value

                invalidate()
            }
        }

    /**
     * Cart item count background color
     * */
    var counterTint: Int
        get() = tintPaint.color
        set(value) {
            if (tintPaint.color != value) {
                tintPaint.color = value
                // Both fills share one color; only their alphas differ, and the cross-fade
                // animators drive those alphas.
                animatedTintPaint.color = value

                invalidate()
            }
        }

    /**
     * Cart item count text size in pixels
     * */
    var counterTextSize: Float
        get() = textPaint.textSize
        set(value) {
            if (textPaint.textSize != value) {
                textPaint.textSize = value

                invalidate()
                // A layout pass is needed because onMeasure sizes the badge from the text bounds
                // of the widest string.
                requestLayout()
            }
        }

    /**
     * Cart item count text typeface
     * */
    var counterTypeface: Typeface?
        get() = textPaint.typeface
        set(value) {
            if (textPaint.typeface != value) {
                textPaint.typeface = value

                invalidate()
                requestLayout()
            }
        }

    /**
     * Cart item count text padding in pixels
     * */
    var counterTextPadding: Float = 3F * Resources.getSystem().displayMetrics.density
        set(value) {
            if (field != value) {
                field = value

                invalidate()
                requestLayout()
            }
        }

    /**
     * Maximum cart item count shown; larger counts are shown with '+' sign, e.g. '99+'
     * */
    var maxCount: Int = 99
        set(value) {
            if (field != value) {
                field = value
                // The badge width is derived from this string, so a larger limit such as 999 gives
                // "999+" and a wider badge after the requested layout.
                countMaxStr = "$value+"

                requestLayout()
            }
        }

    /**
     * The committed count, normally set by the animation end listeners from pendingCount;
     * assigning it directly redraws with no animation. The cached text bounds are reused by onDraw
     * to centre the digits.
     */
    var count: Int = 0
        set(value) {
            if (field != value) {
                field = value
                countStr = countStr(field)
                textPaint.getTextBounds(countStr, 0, countStr.length, counterTextBounds)

                invalidate()
            }
        }

    /**
     * Its children are added later by createIncreaseAnimation; the two listeners make isAnimating
     * true from the set's start to its end.
     */
    private val increaseAnimationSet = AnimatorSet().apply {
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                isAnimating = true
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                isAnimating = false
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

        })
        interpolator = AccelerateDecelerateInterpolator()
    }
    private val decreaseAnimationSet = AnimatorSet().apply {
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                isAnimating = true
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                isAnimating = false
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        interpolator = AccelerateDecelerateInterpolator()
    }
    /**
     * Gates both the start of a new set in changeValueWithAnimation and the drawing of the glow
     * and of the incoming badge in onDraw.
     */
    private var isAnimating = false
    /**
     * -1 means no target is waiting; any value >= 0 is the count being animated in, and it keeps
     * the badge visible while count is still 0.
     */
    private var pendingCount = -1

    /**
     * A missing extra reads as 0 and so animates the badge away; a null intent gives a null count
     * and nothing happens.
     */
    private val receiver = KotlinBroadcastReceiver { _, intent ->
        val newCount = intent?.getIntExtra(ArgumentsName.CART_SIZE_CHANGE, 0)

        newCount?.let { changeValueWithAnimation(newCount) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Tied to window attachment, so cart size broadcasts sent while the view is detached are
        // never seen.
        receiver.register(context, IntentAction.CART_SIZE_CHANGE_ACTION)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        receiver.unregister(context)
    }

    /**
     * Runs after the property initialisers above it, so the paints already exist when these
     * setters write their colors.
     */
    init {
        rippleColor = PPSSDK.brand.mainColor
        counterTextColor = Color.WHITE
        counterTint = PPSSDK.brand.mainColor
    }

    /**
     * The draw order is: shadow, then the stroke ring (1dp larger than the badge), then the glow
     * over the ring and the whole content circle, then the badge fill and its text, and on top the
     * incoming badge while animating.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The badge is drawn while a target count is pending (pendingCount >= 0), so a change from 0
        // still animates in. -1 means no pending value.
        if (count > 0 || pendingCount >= 0) {
            canvas.drawCircle(shadowBounds, shadowPaint)
            canvas.drawCircle(strokeBounds, strokeTintPaint)
            if (isAnimating) {
                canvas.drawCircle(strokeBounds, animationBgPaint)
                canvas.drawCircle(RectF(fabBounds), animationBgPaint)
            }

            canvas.drawCircle(counterBounds, tintPaint)
            // Text bounds are relative to the drawing origin, so subtracting left and bottom
            // centres the glyphs. Example: centre (20,100), bounds left 1, right 15, top -12,
            // bottom 0 gives x 12 and baseline 106, so the glyphs span 13..27 and 94..106.
            var left = counterBounds.centerX() - counterTextBounds.width() / 2F - counterTextBounds.left
            var bottom = counterBounds.centerY() + counterTextBounds.height() / 2F - counterTextBounds.bottom

            canvas.drawText(countStr, left, bottom, textPaint)
            if (isAnimating) {
                canvas.drawCircle(animatedCounterBounds, animatedTintPaint)
                left = animatedCounterBounds.centerX() - animatedCounterTextBounds.width() / 2F - animatedCounterTextBounds.left
                bottom = animatedCounterBounds.centerY() + animatedCounterTextBounds.height() / 2F - animatedCounterTextBounds.bottom

                // The incoming text is formatted live from pendingCount, so a value that changes
                // mid-animation shows at once.
                canvas.drawText(countStr(pendingCount), left, bottom, textPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Must run first, because the content rect used for the badge comes from the measured
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        calculateCounterBounds(counterBounds)
        animatedCounterBounds.set(counterBounds)
        strokeBounds.set(counterBounds)

        // Grows the ring by 1dp on every side, so the badge fill drawn over it leaves a thin
        // outline.
        strokeBounds.inset(-1F * Resources.getSystem().displayMetrics.density, -1F * Resources.getSystem().displayMetrics.density)
        shadowBounds.set(
            counterBounds.left + 1F,
            counterBounds.top + 1F,
            counterBounds.right - 1F,
            counterBounds.bottom - 1F
        )

        // These only build their sets on the first call, so the slide offsets keep the badge top
        // as it was at that measure.
        createIncreaseAnimation()
        createDecreaseAnimation()
    }

    /**
     * Logs an analytics event on every call, including calls that change nothing. The change is
     * taken against the committed count, not against a pending value. Example: count 3, then 5
     * starts an increase; a call with 2 during that animation only sets pendingCount, and the
     * increase still ends by committing 2.
     */
    fun changeValueWithAnimation(value: Int) {
        Analytics.log(FirebaseEventLog.CartQuantityUpdate(value))
        val countChange = value - count
        pendingCount = value
        val pendingText = countStr(pendingCount)
        textPaint.getTextBounds(pendingText, 0, pendingText.length, animatedCounterTextBounds)

        // countStr starts out empty, so a badge appearing from zero first gets "0" as its outgoing
        // text.
        if (count == 0) {
            countStr = countStr(0)
            textPaint.getTextBounds(countStr, 0, countStr.length, counterTextBounds)
        }

        // While an animation runs, only pendingCount changes. The end listener commits whatever value
        // is latest. If the value is unchanged (countChange 0), nothing starts and the pending value is
        // dropped.
        if (!isAnimating) {
            when {
                countChange > 0 -> increaseAnimationSet.start()
                countChange < 0 -> decreaseAnimationSet.start()
                else -> pendingCount = -1
            }
        }
    }

    /**
     * Negative values show "0", and values above maxCount are clamped; with maxCount 99, 150 shows
     * "99+".
     */
    private fun countStr(count: Int): String {
        return when {
            count < 0 -> "0"
            count > maxCount -> "$maxCount+"
            else -> count.toString()
        }
    }

    /**
     * The badge is a square whose side is the larger of the widest text's width and height plus
     * the padding. It is centred on the point from calculateCounterCenter, clamped so it does not
     * pass the content's right edge, with its bottom 1dp below the content bottom. Example:
     * content 0..112, point x 16.4, side 36 gives left -1.6, right 34.4, top 78, bottom 114 at
     * density 2.
     */
    private fun calculateCounterBounds(outRect: RectF) {
        getMeasuredContentRect(fabBounds)
        calculateCounterCenter(fabBounds, counterPossibleCenter)
        textPaint.getTextBounds(countMaxStr, 0, countMaxStr.length, counterMaxTextBounds)

        val width = max(counterMaxTextBounds.width(), counterMaxTextBounds.height()) + counterTextPadding

        val fabRight = min(counterPossibleCenter.x + width / 2F, fabBounds.right.toFloat())
        val fabBottom = fabBounds.bottom.toFloat()
        val spacing = 1F * Resources.getSystem().displayMetrics.density

        outRect.set(
            fabRight - width,
            fabBottom - width - spacing + 2F * Resources.getSystem().displayMetrics.density,
            fabRight,
            fabBottom - spacing + 2F * Resources.getSystem().displayMetrics.density
        )
    }

    /**
     * An angle of -3π/4 gives cos and sin of about -0.707 each; after the y flip in the Rect
     * overload this is the lower-left point of the circle.
     */
    private fun calculateCounterCenter(radius: Float, outPoint: PointF) {
        calculateCounterCenter(radius, (-3 * PI / 4).toFloat(), outPoint)
    }

    /**
     * Plain polar-to-Cartesian conversion around the origin, with y pointing up.
     */
    private fun calculateCounterCenter(radius: Float, angle: Float, outPoint: PointF) {
        outPoint.x = radius * cos(angle)
        outPoint.y = radius * sin(angle)
    }

    private fun calculateCounterCenter(inBounds: Rect, outPoint: PointF) {
        calculateCounterCenter(min(inBounds.width(), inBounds.height()) / 2F, outPoint)
        outPoint.x += inBounds.centerX()
        // Screen y grows downward, so the offset is subtracted; a negative sine therefore places
        // the point below the centre.
        outPoint.y = inBounds.centerY() - outPoint.y
    }

    private fun Canvas.drawCircle(bounds: RectF, paint: Paint) {
        // The radius is half the shorter side, so a non-square rect gives the inscribed circle.
        drawCircle(bounds.centerX(), bounds.centerY(), min(bounds.width(), bounds.height()).div(2), paint)
    }

    private fun createIncreaseAnimation() {
        // Builds the set only once; prevTop below is fixed at that moment. The three animators run
        // together: a slide, a cross-fade and a glow pulse.
        if (increaseAnimationSet.childAnimations?.isEmpty() == true) {
            // The value runs from 0 to the badge height. The old badge rises by the value and the
            // new one starts a full height lower and rises to prevTop. Example: height 36, prevTop
            // 78; at 18 the old badge is at 60 and the new one at 96.
            val animTextUp = ValueAnimator.ofFloat(0F, counterBounds.height()).apply {
                val prevTop = counterBounds.top
                addUpdateListener {
                    val value = it.animatedValue as Float

                    counterBounds.offsetTo(counterBounds.left, prevTop - value)
                    animatedCounterBounds.offsetTo(
                        animatedCounterBounds.left,
                        prevTop + (counterBounds.height() - value)
                    )

                    postInvalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        isAnimating = false
                        // Commits the latest target, then moves the old badge back to prevTop; it
                        // now shows the new text, so it replaces the incoming one seamlessly.
                        count = pendingCount
                        pendingCount = -1

                        counterBounds.offsetTo(counterBounds.left, prevTop)
                        postInvalidate()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                })
                duration = 500
            }

            // Fades the old fill from 255 to 0 while the incoming fill goes from 0 to 255. It does
            // not invalidate itself and relies on the slide's postInvalidate, which has the same
            // duration.
            val animBgHide = ValueAnimator.ofInt(255, 0).apply {
                addUpdateListener { anim ->
                    val value = anim.animatedValue as Int

                    tintPaint.alpha = value
                    animatedTintPaint.alpha = 255 - value
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        // Restores full opacity for the static badge and hides the incoming fill,
                        // which is drawn only while animating anyway.
                        tintPaint.alpha = 255
                        animatedTintPaint.alpha = 0
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }

                })
                duration = 500
            }

            // Goes up to 120 and back to 0, since one REVERSE repeat runs it twice. With the 50ms
            // delay it lasts 350ms and ends before the 500ms slide.
            val animBgFadeAfter = ValueAnimator.ofInt(0, 120).apply {
                addUpdateListener {
                    val value = it.animatedValue as Int
                    animationBgPaint.alpha = value
                    postInvalidate()
                }
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                startDelay = 50
                duration = 150
            }

            increaseAnimationSet.playTogether(animTextUp, animBgHide, animBgFadeAfter)
        }
    }

    private fun createDecreaseAnimation() {
        // Mirrors the increase set, with the old badge sliding down and the new one coming in from
        // one height above.
        if (decreaseAnimationSet.childAnimations?.isEmpty() == true) {
            val animTextDown = ValueAnimator.ofFloat(0F, counterBounds.height()).apply {
                val prevTop = counterBounds.top
                addUpdateListener {
                    val value = it.animatedValue as Float

                    // Example: height 36, prevTop 78; at value 18 the old badge top is at 96 and
                    // the incoming one at 60.
                    counterBounds.offsetTo(counterBounds.left, prevTop + value)
                    animatedCounterBounds.offsetTo(
                        animatedCounterBounds.left,
                        prevTop - (counterBounds.height() - value)
                    )

                    postInvalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        isAnimating = false
                        // Same commit as the increase set: the latest pendingCount wins, and the
                        // old badge returns to prevTop showing it.
                        count = pendingCount
                        pendingCount = -1

                        counterBounds.offsetTo(counterBounds.left, prevTop)
                        postInvalidate()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                })
                duration = 500
            }

            val animBgHide = ValueAnimator.ofInt(255, 0).apply {
                addUpdateListener { anim ->
                    val value = anim.animatedValue as Int

                    tintPaint.alpha = value
                    animatedTintPaint.alpha = 255 - value
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        tintPaint.alpha = 255
                        animatedTintPaint.alpha = 0
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }

                })
                duration = 500
            }

            // The glow peaks at 127 here instead of the increase set's 120; the timing is
            // otherwise the same, 350ms in total.
            val animBgFadeAfter = ValueAnimator.ofInt(0, 127).apply {
                addUpdateListener {
                    val value = it.animatedValue as Int
                    animationBgPaint.alpha = value
                    postInvalidate()
                }
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                startDelay = 50
                duration = 150
            }

            decreaseAnimationSet.playTogether(animTextDown, animBgHide, animBgFadeAfter)
        }
    }
}
