/*
 * Runs the sign-in screen of the SDK's login flow. It tints controls with the brand color, wires
 * buttons to navigation and to SignInViewModel, and observes that view model's LiveData. Email
 * login goes through validateAndLogin, which calls viewModel.login only when both fields pass.
 * Both email and Facebook login show progress first, and the error and signInSuccess observers
 * hide it. Facebook results reach the view model's flow because onActivityResult forwards them to
 * the shared callback manager.
 */
package com.syrato.ppssdk.presentation.login

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.google.android.material.snackbar.Snackbar
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.utils.EmailHelper
import com.syrato.ppssdk.utils.FacebookHelper
import com.syrato.ppssdk.utils.OnEditorDoneActionListener
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import kotlinx.android.synthetic.main.pps_sdk_fragment_sign_in.*

internal class SignInFragment : LoginNestedFragment() {

    // The viewModels() delegate scopes the view model to this fragment, so it outlives view
    // recreation but is not shared with sibling fragments.
    private val viewModel: SignInViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.pps_sdk_fragment_sign_in, container, false)

    // The setup steps find views through the view property, so they must run here, after the
    // layout is inflated, and not earlier.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.apply {
            logScreen(this@SignInFragment)
            log(FirebaseEventLog.SignIn())
        }
        setupColors()
        setupListeners()
        setupViewModel()
        setupFacebookButton()
    }

    // Every activity result is passed to the Facebook callback manager, so the Facebook login
    // started with this fragment can receive its outcome.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FacebookHelper.facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun setupColors() {
        val mainColor = PPSSDK.brand.mainColor
        view?.findViewById<AppCompatButton>(R.id.sign_in_btn)?.apply {
            // Pressed state uses the brand color with its alpha reduced by 20%
            val alpha = Color.alpha(mainColor)
            // The pressed alpha keeps 80% of the brand alpha, truncated to an int. For alpha 255
            // it is 255 - 51 = 204, and for alpha 100 it is 100 - 20 = 80.
            val pressedColor = Color.argb(
                alpha - (alpha * 0.2f).toInt(),
                Color.red(mainColor),
                Color.green(mainColor),
                Color.blue(mainColor)
            )
            // The state with state_pressed negated matches any non-pressed state and uses
            // mainColor. The pressed state gets the lighter pressedColor.
            ViewCompat.setBackgroundTintList(
                this,
                ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_pressed)
                    ),
                    intArrayOf(mainColor, pressedColor)
                )
            )
        }
        view?.findViewById<AppCompatTextView>(R.id.sign_up_btn)?.setTextColor(mainColor)
        view?.findViewById<AppCompatButton>(R.id.go_back_btn)?.setTextColor(mainColor)
        view?.findViewById<AppCompatTextView>(R.id.forgot_password_btn)?.setTextColor(mainColor)
    }

    private fun setupListeners() {

        view?.findViewById<AppCompatButton>(R.id.sign_in_btn)?.setOnClickListener { validateAndLogin() }

        view?.findViewById<AppCompatTextView>(R.id.forgot_password_btn)?.setOnClickListener {
            // Whatever is typed as the email is saved and passed to the forgot-password screen, so
            // the user does not retype it.
            val email = e_mail_til?.editText?.text.toString()
            viewModel.saveEmail(email)
            val action =
                SignInFragmentDirections.actionTicketingSdkSignInFragmentToTicketingSdkForgotPasswordFragment(email)
            navigateTo(action)
        }

        view?.findViewById<AppCompatImageView>(R.id.back_btn)?.setOnClickListener {
            if (it.isVisible) {
                goBack()
            }
        }

        view?.findViewById<AppCompatButton>(R.id.go_back_btn)?.setOnClickListener { goBack() }

        view?.findViewById<AppCompatButton>(R.id.facebook_btn)?.setOnClickListener {
            // The progress indicator stays up until the error or signInSuccess observer hides it.
            showProgress()
            viewModel.loginFacebook(this)
        }

        view?.findViewById<AppCompatTextView>(R.id.sign_up_btn)?.setOnClickListener(
            Navigation.createNavigateOnClickListener(R.id.action_ticketingSdkSignInFragment_to_ticketingSdkSignUpFragment)
        )
        // The keyboard's done action on the password field runs the same validation and login as
        // the sign-in button.
        password_til?.editText?.run {
            setOnEditorActionListener(OnEditorDoneActionListener { validateAndLogin() })
        }
    }

    private fun setupViewModel() {
        viewModel.error.observe(viewLifecycleOwner, Observer {
            hideProgress()
            view?.run { Snackbar.make(this, it, Snackbar.LENGTH_LONG).show() }
        })
        viewModel.signInSuccess.observe(viewLifecycleOwner, Observer {
            hideProgress()
            // A false value only hides progress and keeps the user on this screen.
            if (it) dismissWithSuccess()
        })
        viewModel.emailHolder.observe(viewLifecycleOwner, Observer {
            e_mail_til.editText?.setText(it)
        })
    }

    private fun setupFacebookButton() {
        // The Facebook button is shown only when signInFb in the web config is not blank.
        view?.findViewById<AppCompatButton>(R.id.facebook_btn)?.isVisible = PPSSDK.webConfig.signInFb.isNotBlank()
    }

    // Both fields are checked on every call, so both errors can show at once. For example, a blank
    // email with a filled password sets the enter-email error, clears the password error and sends
    // no login. An email that fails EmailHelper sets the wrong-email error instead.
    private fun validateAndLogin() {
        var isValid = true
        if (e_mail_til?.editText?.text.isNullOrBlank()) {
            isValid = false
            e_mail_til?.error = getString(R.string.pps_sdk_enter_email_error)
        } else if (EmailHelper.isEmailValid(e_mail_til?.editText?.text)) {
            e_mail_til?.error = null
        } else {
            isValid = false
            e_mail_til?.error = getString(R.string.pps_sdk_wrong_email_error)
        }
        if (password_til?.editText?.text.isNullOrBlank()) {
            isValid = false
            password_til?.error = getString(R.string.pps_sdk_enter_password_error)
        } else {
            password_til?.error = null
        }
        if (isValid) {
            // Keyboard and progress change only for valid input, so invalid input leaves the
            // screen editable with its errors visible.
            hideKeyboard()
            showProgress()
            viewModel.login(
                e_mail_til.editText?.text.toString(),
                password_til.editText?.text.toString()
            )
        }
    }
}
