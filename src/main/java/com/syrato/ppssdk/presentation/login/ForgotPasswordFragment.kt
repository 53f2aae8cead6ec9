/*
 * Shows the forgot-password screen of the login flow: it fills the email field from navigation
 * arguments, tints the buttons with the brand color, checks the entered address and asks
 * ForgotPasswordViewModel to send a reset. Results come back through LiveData observers, which
 * hide the progress indicator, show errors as toasts and go back after a successful reset. The
 * setup helpers look views up through `view`, so they are called from onViewCreated, after the
 * layout has been inflated.
 */
package com.syrato.ppssdk.presentation.login

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputLayout
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.EmailHelper
import com.syrato.ppssdk.utils.OnEditorDoneActionListener
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog

internal class ForgotPasswordFragment : LoginNestedFragment() {

    /**
     * viewModels() scopes the view model to this fragment, so a request in flight survives
     * configuration changes.
     */
    private val viewModel: ForgotPasswordViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.ForgotPassword())

        // The email comes from the Safe Args bundle; with no arguments the field stays empty.
        arguments?.let {
            val email = ForgotPasswordFragmentArgs.fromBundle(it).email
            view.findViewById<TextInputLayout>(R.id.e_mail_til).editText?.setText(email)
        }

        setupColors()
        setupListeners()
        setupViewModel()
    }

    private fun setupColors() {
        view?.findViewById<AppCompatButton>(R.id.reset_password_btn)?.let {
            // Worked example: a color with alpha 255 gives 255 - 51 = 204 for the pressed state,
            // while red, green and blue stay unchanged.
            val color = PPSSDK.brand.mainColor
            // Pressed state uses the brand color with 20% less alpha
            ViewCompat.setBackgroundTintList(it, ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_pressed), // not pressed
                    intArrayOf(android.R.attr.state_pressed)
                ),
                intArrayOf(
                    color,
                    Color.argb(Color.alpha(color)-((Color.alpha(color)) *0.2f).toInt(), Color.red(color), Color.green(color), Color.blue(color))
                )
            )
            )
        }

        view?.findViewById<AppCompatButton>(R.id.go_back_btn)?.setTextColor(
            PPSSDK.brand.mainColor
        )
    }

    private fun setupListeners() {
        view?.findViewById<AppCompatButton>(R.id.reset_password_btn)?.setOnClickListener {
            validateAndResetPassword()
        }

        view?.findViewById<AppCompatImageView>(R.id.back_btn)?.setOnClickListener {
            // Clicks are ignored unless the image's visibility is VISIBLE.
            if (it.isVisible) {
                goBack()
            }
        }

        view?.findViewById<AppCompatButton>(R.id.go_back_btn)?.setOnClickListener {
            goBack()
        }

        // The keyboard's done action runs the same validation and request as the reset button.
        view?.findViewById<TextInputLayout>(R.id.e_mail_til)?.editText?.setOnEditorActionListener(
            OnEditorDoneActionListener { validateAndResetPassword() }
        )
    }

    private fun setupViewModel() {
        // Each error that arrives ends the progress indicator and is shown as a long toast;
        // observing with viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.error.observe(viewLifecycleOwner) {
            hideProgress()
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
        }

        // The LiveData's initial false value is also delivered, which only hides progress; goBack
        // runs only for true.
        viewModel.resetPasswordSuccess.observe(viewLifecycleOwner) {
            hideProgress()
            if (it) {
                goBack()
            }
        }
    }

    /**
     * Blank or missing text sets the "enter email" error, text that EmailHelper rejects sets the
     * "wrong email" error, and only a valid address clears the error and starts the request.
     */
    private fun validateAndResetPassword() {
        val emailLayout = view?.findViewById<TextInputLayout?>(R.id.e_mail_til) ?: return
        val emailText = emailLayout.editText?.text

        var valid = false
        if (emailText.isNullOrBlank()) {
            emailLayout.error = getString(R.string.pps_sdk_enter_email_error)
        } else {
            if (EmailHelper.isEmailValid(emailText)) {
                emailLayout.error = null
                valid = true
            } else {
                emailLayout.error = getString(R.string.pps_sdk_wrong_email_error)
            }
        }

        if (valid) {
            // Progress is shown before the call so that the observers above can end it when a
            // result or an error is posted.
            hideKeyboard()
            showProgress()
            viewModel.resetPassword(email = emailLayout.editText?.text.toString())
        }
    }

}
