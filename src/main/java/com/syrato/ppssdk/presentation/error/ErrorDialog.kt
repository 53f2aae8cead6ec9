/*
 * Shows an error title and message in a dialog fragment that slides its content in when the view
 * is created and slides it out when OK is tapped. The dialog closes only when the exit animation
 * ends. Both show overloads use the same tag, "ErrorDialog", and differ only in which fragment
 * manager hosts the dialog.
 */
package com.syrato.ppssdk.presentation.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.KotlinAnimationListener
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.views.LoadingImageView

/**
 * The texts come in through the constructor and are kept in the arguments, so a dialog the system
 * re-creates shows them again; they are read only when the view is set up.
 */
internal class ErrorDialog() : DialogFragment() {

    constructor(message: String, titleMsg: String) : this() {
        arguments = Bundle().apply { putString("message", message); putString("title", titleMsg) }
    }

    /**
     * Each read goes to requireArguments, which throws if the dialog was made with the no-argument
     * constructor and no arguments were ever set.
     */
    private val message get() = requireArguments().getString("message")
    private val titleMsg get() = requireArguments().getString("title")

    private val enterAnimation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.pps_dialog_animation_from_top)
    }

    /**
     * The listener dismisses at the end of the slide-out, so the dialog stays on screen until the
     * content has left; the animation is loaded only on first use.
     */
    private val exitAnimation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.pps_dialog_animation_to_top)
            .apply {
                setAnimationListener(
                    KotlinAnimationListener(
                        doOnEnd = {
                            dismiss()
                        }
                    )
                )
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it has to be in place before the dialog window is
        // built; STYLE_NO_TITLE drops the window's own title bar.
        setStyle(STYLE_NO_TITLE, R.style.SelectTimeDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pps_sdk_dialog_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        setupViews()
        setupListeners()
        // The enter animation starts after the texts are filled in, so the content slides in
        // already showing them.
        requireView().findViewById<ConstraintLayout>(R.id.content_container).startAnimation(enterAnimation)
    }

    private fun setupViews() {
        requireView().findViewById<LoadingImageView>(R.id.loadingImage).setupFailure()

        requireView().findViewById<AppCompatTextView>(R.id.title).text = titleMsg
        requireView().findViewById<AppCompatTextView>(R.id.error_message).text = message
    }

    private fun setupListeners() {
        // Tapping OK does not dismiss at once; it starts the exit animation on the same container,
        // and its end listener does the dismiss.
        requireView().findViewById<AppCompatTextView>(R.id.ok_button).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.content_container).startAnimation(exitAnimation)
        }
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, "ErrorDialog")
    }

    /**
     * This overload uses the fragment's child manager, so the dialog belongs to that fragment
     * rather than to the activity.
     */
    fun show(fragment: Fragment) {
        show(fragment.childFragmentManager, "ErrorDialog")
    }
}
