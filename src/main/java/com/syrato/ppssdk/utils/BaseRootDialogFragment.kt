/*
 * Base dialog fragment that loads an enter animation and an exit animation from resources the
 * first time each is used. The exit animation calls the superclass dismiss when it ends, so a
 * subclass that plays it on its view closes the dialog only after it finishes. The constructor
 * callback runs after every dismissal.
 */
package com.syrato.ppssdk.utils

import android.content.DialogInterface
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import com.syrato.ppssdk.R

abstract class BaseRootDialogFragment(private val onDismissListener: () -> Unit) : DialogFragment() {

    /**
     * Reads context on first access, so touch it only while the fragment is attached.
     */
    val enterAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.pps_dialog_animation_from_top)
    }

    protected val exitAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.pps_dialog_animation_to_top)
            .apply {
                // dismiss only once the exit animation has finished
                setAnimationListener(KotlinAnimationListener(doOnEnd = { super@BaseRootDialogFragment.dismiss() }))
            }
    }

    /**
     * Null before the view exists or when the layout has no R.id.content view.
     */
    val content get() = view?.findViewById<View>(R.id.content)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener.invoke()
    }
}
