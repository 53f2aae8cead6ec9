/*
 * Shows a sign-up form, checks its four fields locally and passes valid input to SignUpViewModel,
 * then reacts to that view model's LiveData. onViewCreated logs analytics, then runs setupColors,
 * setupListeners and setupViewModel in that order. All three find views through view, so they rely
 * on the layout inflated in onCreateView. A tap on the sign-up button runs validateAndRegister,
 * which shows progress and calls register. The error and signUpSuccess observers hide progress
 * again and then either show a snackbar or call dismissWithSuccess.
 */
package com.syrato.ppssdk.presentation.login

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.EmailHelper
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog

internal class SignUpFragment : LoginNestedFragment() {


    /**
     * Scoped to this fragment, so the same instance and its LiveData outlive a view recreation
     * within the fragment's life.
     */
    private val viewModel: SignUpViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.SignUp())
        setupColors()
        setupListeners()
        setupViewModel()
    }

    private fun setupColors() {
       view?.findViewById<AppCompatButton>(R.id.sign_up_btn)?.let { button ->
           val mainColor = PPSSDK.brand.mainColor
           // The pressed alpha is the brand alpha minus 20% of it, truncated: an opaque brand
           // color with alpha 255 gives 255 - 51 = 204, and alpha 0 stays 0.
           val alpha = Color.alpha(mainColor)
           // Pressed state uses the brand color with 20% less alpha
           val states = arrayOf(
               intArrayOf(-android.R.attr.state_pressed),
               intArrayOf(android.R.attr.state_pressed)
           )
           val colors = intArrayOf(
               mainColor,
               Color.argb(
                   alpha - (alpha * 0.2f).toInt(),
                   Color.red(mainColor),
                   Color.green(mainColor),
                   Color.blue(mainColor)
               )
           )
           // The tint list puts the unpressed color first, so the sign-up button shows the exact
           // brand color at rest.
           ViewCompat.setBackgroundTintList(button, ColorStateList(states, colors))
       }
       view?.findViewById<AppCompatButton>(R.id.go_back_btn)?.setTextColor(PPSSDK.brand.mainColor)
    }

    private fun setupListeners() {
        view?.findViewById<AppCompatButton>(R.id.sign_up_btn)?.setOnClickListener {
            validateAndRegister()
        }
        view?.findViewById<AppCompatImageView>(R.id.back_btn)?.setOnClickListener {
            // The tap only goes back when the icon is visible.
            if (it.visibility == View.VISIBLE) {
                goBack()
            }
        }
        view?.findViewById<AppCompatButton>(R.id.go_back_btn)?.setOnClickListener {
            goBack()
        }
    }


    private fun setupViewModel() {
        // Observers use viewLifecycleOwner so they stop when the view is destroyed and are not
        // added twice after the view is recreated. Each error ends the progress shown in
        // validateAndRegister.
        viewModel.error.observe(this.viewLifecycleOwner, Observer {
            hideProgress()
            view?.let { v ->
                Snackbar.make(v, it, Snackbar.LENGTH_LONG).show()
            }
        })


        // A false value only hides progress; only true closes the flow.
        viewModel.signUpSuccess.observe(this.viewLifecycleOwner, Observer {
            hideProgress()
            if (it) {
                dismissWithSuccess()
            }
        })
    }


    private fun validateAndRegister() {
        // The flag collects failures instead of returning early, so every field gets checked and
        // all messages appear at once.
        var error = false

        if (view?.findViewById<TextInputLayout>(R.id.f_name_til)?.editText?.text.isNullOrBlank()) {
            view?.findViewById<TextInputLayout>(R.id.f_name_til)?.error =
                getString(R.string.pps_sdk_enter_first_name_error)
            error = true
        } else {
            // Setting null clears an error left from an earlier attempt once the field is filled.
            view?.findViewById<TextInputLayout>(R.id.f_name_til)?.error = null
        }

        if (view?.findViewById<TextInputLayout>(R.id.l_name_til)?.editText?.text.isNullOrBlank()) {
            view?.findViewById<TextInputLayout>(R.id.l_name_til)?.error =
                getString(R.string.pps_sdk_enter_last_name_error)
            error = true
        } else {
            view?.findViewById<TextInputLayout>(R.id.l_name_til)?.error = null
        }

        if (view?.findViewById<TextInputLayout>(R.id.e_mail_til)?.editText?.text.isNullOrBlank()) {
            view?.findViewById<TextInputLayout>(R.id.e_mail_til)?.error =
                getString(R.string.pps_sdk_enter_email_error)
            error = true
        } else {
            // Only non-blank input reaches the format check, so blank and malformed emails get
            // different messages.
            if (EmailHelper.isEmailValid(view?.findViewById<TextInputLayout>(R.id.e_mail_til)?.editText?.text)) {
                view?.findViewById<TextInputLayout>(R.id.e_mail_til)?.error = null
            } else {
                view?.findViewById<TextInputLayout>(R.id.e_mail_til)?.error =
                    getString(R.string.pps_sdk_wrong_email_error)
                error = true
            }
        }

        if (view?.findViewById<TextInputLayout>(R.id.password_til)?.editText?.text.isNullOrBlank()) {
            view?.findViewById<TextInputLayout>(R.id.password_til)?.error =
                getString(R.string.pps_sdk_enter_password_error)
            error = true
        } else {
            view?.findViewById<TextInputLayout>(R.id.password_til)?.error = null
        }



        // Register runs only when all four fields pass. The keyboard is hidden and progress shown
        // before the call, and one of the observers in setupViewModel hides progress again.
        if (!error) {
            hideKeyboard()
            showProgress()
            viewModel.register(
                view?.findViewById<TextInputLayout>(R.id.f_name_til)?.editText?.text.toString(),
                view?.findViewById<TextInputLayout>(R.id.l_name_til)?.editText?.text.toString(),
                view?.findViewById<TextInputLayout>(R.id.e_mail_til)?.editText?.text.toString(),
                view?.findViewById<TextInputLayout>(R.id.password_til)?.editText?.text.toString()
            )
        }
    }
}
