/*
 * Adapts Animation.AnimationListener to three optional lambdas that each receive the animation. An
 * omitted lambda makes its event a no-op, and BaseRootDialogFragment uses doOnEnd alone.
 */
package com.syrato.ppssdk.utils

import android.view.animation.Animation

class KotlinAnimationListener(
    private val doOnStart: ((Animation?) -> Unit)? = null,
    private val doOnEnd: ((Animation?) -> Unit)? = null,
    private val doOnRepeat: ((Animation?) -> Unit)? = null
) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
        doOnRepeat?.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animation?) {
        doOnEnd?.invoke(animation)
    }

    override fun onAnimationStart(animation: Animation?) {
        doOnStart?.invoke(animation)
    }
}
