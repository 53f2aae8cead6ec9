/*
 * Overlay layout that, when a cart-changed broadcast arrives, flies circles from product images to
 * targetView and then reports the cart quantity. The receiver is registered on attach and
 * unregistered on detach. For each successful product tag it queues one MoveAnimationItem,
 * skipping tags already queued, and then plays every queued item together in one AnimatorSet.
 * drawChild paints the items, and a redraw animator invalidates the view each frame. When the set
 * ends, the end callback receives the quantity and the items that played are removed.
 */
package com.syrato.ppssdk.views.moveCartAnimation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.ArgumentsName
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver

internal class MoveAnimationView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Defaults to a no-op until doOnEndAnimation replaces it; only one callback is kept.
     */
    private var onAnimationEndListener: ((Int) -> Unit) = {}
    var targetView: View? = null

    /**
     * Holds items that are queued or playing; an item leaves the list when its set ends, or before
     * a start if its image lost its tag.
     */
    private val animationList = mutableListOf<MoveAnimationItem>()
    private var animatorSet = AnimatorSet()

    private val receiver = KotlinBroadcastReceiver { context: Context?, intent: Intent? ->
        intent?.let { cartIntent ->
            targetView?.let {
                val quantity = cartIntent.getIntExtra(ArgumentsName.CART_SIZE, 0)
                val locks = cartIntent.getStringArrayListExtra(ArgumentsName.CART_LOCK)
                val success = cartIntent.getStringArrayListExtra(ArgumentsName.CART_SUCCESS)

                val isSuccess = (success?.size ?: 0) > 0
                // Both lists present and empty also starts a run; no item is added then, so only
                // items already queued animate.
                val isAddSuccess = success != null && locks != null && success.size == 0 && locks.size == 0

                if (isSuccess || isAddSuccess) {
                    success?.forEach { productTag -> addAnimation(productTag, it) }
                    startAnimation(quantity)
                }
            }
        }
    }

    init {
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A set paused at detach goes on from where it stopped.
        if (animatorSet.isPaused) {
            animatorSet.resume()
        }
        // Through the receiver's own register: not exported, so only this app's cart changes arrive.
        receiver.register(context, IntentFilter(IntentAction.CART_CHANGED_ACTION))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animatorSet.isRunning) {
            // The set is paused rather than cancelled; onAttachedToWindow resumes it.
            animatorSet.pause()
        }
        context.unregisterReceiver(receiver)
    }

    /**
     * The circles are painted before the cart button, so the button covers them, and after every
     * other child, so they sit on top of those.
     */
    override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        return if (child?.id == R.id.cart_button) {
            canvas?.let {
                animationList.forEach {  item -> item.draw(it) }
            }
            super.drawChild(canvas, child, drawingTime)
        } else {
            val drawChild = super.drawChild(canvas, child, drawingTime)
            canvas?.let {
                animationList.forEach {   item -> item.draw(it) }
            }
            drawChild
        }
    }

    fun doOnEndAnimation(onEnd: ((Int) -> Unit)) {
        onAnimationEndListener = onEnd
    }

    /**
     * startViewTag is a product id, matched against each item's image tag after formatting; an id
     * already queued is not added again.
     */
    private fun addAnimation(startViewTag: String, target: View) {
        var existingItem : MoveAnimationItem? = null
        run animationSearch@ {
            animationList.forEach { moveAnimationItem ->
                if(moveAnimationItem.imageView?.tag == String.format(tagFormat, startViewTag)){
                    existingItem = moveAnimationItem
                    return@animationSearch
                }
            }
        }

        if(existingItem == null) {
            animationList.add(
                MoveAnimationItem(this, startViewTag).apply {
                    this.target = target
                }
            )
        }
    }

    private fun startAnimation(quantity: Int) {
        // While a set runs, a new broadcast only queues items, and the quantity from that call is
        // not reported.
        if(animatorSet.isRunning) return

        val itemToRemove = mutableListOf<MoveAnimationItem>()
        animationList.forEach {
            if (!it.checkIdVisible()){
                itemToRemove.add(it)
            }
        }
        if(itemToRemove.isNotEmpty()) {
            animationList.removeAll(itemToRemove)
        }

        val playingAnimations = animationList.toMutableList()
        val animators = mutableListOf<Animator>()

        playingAnimations.forEach { moveAnimationItem ->  animators.add(moveAnimationItem.createAnimation()) }

        // A fresh set per call, so earlier runs' animators are not played again.
        animatorSet = AnimatorSet()

        if(animators.isNotEmpty()) {
            // Runs for the full 600 ms beside the items and posts an invalidate on each frame so
            // drawChild repaints the moving circles.
            val redrawAnimator = ValueAnimator.ofInt(0, 1).apply { duration = animationTime }
            redrawAnimator.addUpdateListener {
                postInvalidate()
            }
            animators.add(redrawAnimator)

            animatorSet.playTogether(animators)
        }

        // Only this call's listener is left, so the end callback gets this quantity alone.
        animatorSet.removeAllListeners()
        animatorSet.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                onAnimationEndListener.invoke(quantity)
                // Removes only the items this run played, so items queued meanwhile stay for the
                // next start.
                animationList.removeAll(playingAnimations)
            }

            override fun onAnimationCancel(animator: Animator) { }

            override fun onAnimationRepeat(animator: Animator) { }
        })

        // If start throws, the callback still receives the quantity.
        runCatching {
            animatorSet.start()
        }.onFailure {
            onAnimationEndListener.invoke(quantity)
        }
    }

    companion object {
        /**
         * A product id "p1" becomes the tag "MoveAnimationTag_p1", and the same format is used in
         * both files to find and match images.
         */
        const val tagFormat = "MoveAnimationTag_%s"
        const val animationTime = 600L
    }
}
