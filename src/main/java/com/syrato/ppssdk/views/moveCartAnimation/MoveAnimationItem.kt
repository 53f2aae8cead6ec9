/*
 * Draws a brand-coloured circle that grows over a product's tagged image and then slides to the
 * centre of a target view. At construction the item looks up its image in the parent by tag, and
 * the imageView and target setters copy those views' global visible rects, shifted up by the
 * status bar height. Because createAnimation reads those rects when it is called, target must be
 * assigned before it. The animators write radius and imageBounds, and draw paints the circle from
 * them onto whatever canvas the parent passes.
 */
package com.syrato.ppssdk.views.moveCartAnimation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.views.moveCartAnimation.MoveAnimationView.Companion.tagFormat

internal class MoveAnimationItem(parent : MoveAnimationView,
                                 private val productId: String,
                                 resources: Resources = parent.resources,
                                 private val corners: Float = 10 * Resources.getSystem().displayMetrics.density) {
    /**
     * Assigning a view copies its on-screen rect into both startBounds and imageBounds; assigning
     * null leaves both rects as they were.
     */
    internal var imageView: ImageView? = null
        set(value) {
            field = value
            field?.let {
                imageBounds.set(
                    startBounds
                        .apply {
                            it.getGlobalVisibleRect(this)
                            offset(0, -statusBarHeight)
                        }
                )
            }
        }

    /**
     * Stays 0 until the grow animator runs, so draw paints a zero-radius circle before then.
     */
    private var radius = 0f
    internal var target: View? = null
        set(value) {
            field = value
            field?.let {
                targetBounds.set(
                    targetBounds.apply {
                        it.getGlobalVisibleRect(this)
                    }
                )
            }
            targetBounds.offset(0, -statusBarHeight)
        }
    private var targetBounds = Rect()
    private val startBounds = Rect()
    private val imageBounds = Rect()


    /**
     * Pixel height read from the platform's dimen resource, or else 24dp on M and later and 25dp
     * before, rounded up: 24 at density 2.625 gives 63.
     */
    private val statusBarHeight by lazy {
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            Math.ceil(((if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25) * Resources.getSystem().getDisplayMetrics().density).toDouble())
                .toInt()
        }
    }

    private val imagePaint = Paint().apply {
        isAntiAlias = true
        color = PPSSDK.brand.mainColor
    }

    init {
        val tag = String.format(tagFormat, productId)
        imageView = parent.findViewWithTag(tag)
    }

    /**
     * False when imageView is null or its tag no longer carries this product id, which lets the
     * view drop the item before it starts.
     */
    internal fun checkIdVisible(): Boolean {
        val itemTag = imageView?.tag
        val productTag = String.format(tagFormat, productId)
        return itemTag == productTag
    }

    internal fun draw(canvas: Canvas) {
        canvas.drawCircle(imageBounds.exactCenterX(), imageBounds.exactCenterY(), radius, imagePaint)
    }

    internal fun createAnimation(): Animator {
        // Radius goes from 0 to half the start width in 120 ms.
        val growAnimator = ValueAnimator.ofFloat(0f,startBounds.width() / 2f).apply {
            addUpdateListener {
                radius = it.animatedValue as Float
            }
            duration = 120
        }

        val moveAnimator = ValueAnimator.ofInt(0, 100)
        val startX = startBounds.centerX()
        val startY = startBounds.centerY()

        val endX = targetBounds.centerX()
        val endY = targetBounds.centerY()


        // The move runs as an integer percent; with startX 100, endX 300 and fraction 50 it gives
        // 100 + 200 * 50 / 100 = 200, using integer division.
        moveAnimator.addUpdateListener { valueAnimator ->
            val fraction = valueAnimator.animatedValue as Int
            val cX = startX + (endX - startX) * fraction / 100
            val cY = startY + (endY - startY) * fraction / 100

            val w = this.startBounds.width()
            val h = this.startBounds.height()

            // Only the rect's centre is used by draw, so its size has no visible effect.
            this.imageBounds.set(cX - w, cY - h, cX + w, cY + h)
        }
        moveAnimator.duration = 480

        // Grow and move play one after another, 120 + 480 = 600 ms, which is the same as
        // animationTime in the view.
        return AnimatorSet().apply {
            interpolator = AccelerateDecelerateInterpolator()
            playSequentially(growAnimator, moveAnimator)
        }
    }
}
