/*
 * Collects a card holder's first name, last name and email for a staff terminal payment, then
 * moves on in the payment flow. onViewCreated records the screen in PaymentRootDialog.mLastScreen
 * and wires the buttons. The proceed click reads the three fields and runs validate, and only on
 * success hides the keyboard and calls continueWithData. That method picks the next screen from
 * PPSSDK.stripeConnection.isConnected and passes the three values as navigation arguments to
 * either the summary or the terminal selection screen.
 */
package com.syrato.ppssdk.presentation.payments.staff.holderInfo

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.presentation.payments.goBack
import com.syrato.ppssdk.presentation.payments.hideKeyboard
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.utils.analytics.Analytics

internal class HolderInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.pps_sdk_fragment_staff_holder_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)

        // This is set on every view creation, so the shared dialog state names this screen
        // whenever its view is built.
        PaymentRootDialog.mLastScreen = PaymentRootDialog.Companion.PaymentScreen.HolderInfo
        setupListeners()
    }

    /** ---------------------------------------------------
     * Listeners
     */
    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener { goBack(animation = true) }

        requireView().findViewById<AppCompatTextView>(R.id.proceed_btn).setOnClickListener {
            val fName = requireView().findViewById<TextInputEditText>(R.id.f_name_et)?.text?.toString()
            val lName = requireView().findViewById<TextInputEditText>(R.id.l_name_et)?.text?.toString()
            val eMail = requireView().findViewById<TextInputEditText>(R.id.e_mail_et)?.text?.toString()
            // validate shows its own message when it fails, so a failed click does nothing else.
            // The !! assertions below hold because validate only returns true when all three
            // strings are non-blank.
            if (validate(fName = fName, lName = lName, eMail = eMail)) {
                hideKeyboard()
                continueWithData(fName!!, lName!!, eMail!!)
            }
        }
    }

    /** ---------------------------------------------------
     * Validate
     */
    private fun validate(fName: String?, lName: String?, eMail: String?): Boolean {
        // The checks run in field order and stop at the first failure, so each click shows at most
        // one message. For example, a blank first name together with a bad email shows only "Enter
        // First Name".
        return if (fName.isNullOrBlank()) {
            displayMessage(message = "Enter First Name")
            false
        } else if (lName.isNullOrBlank()) {
            displayMessage(message = "Enter Last Name")
            false
        } else if (eMail.isNullOrBlank() || !Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
            displayMessage(message = "Enter Valid Email")
            false
        } else true
    }

    /** ---------------------------------------------------
     * Continue
     */
    private fun continueWithData(fName: String, lName: String, eMail: String) {
        // When a connection already exists, terminal selection is skipped and the flow goes
        // straight to the summary. Otherwise the terminal selection screen receives the same three
        // arguments.
        if (PPSSDK.stripeConnection.isConnected) {
            val action = HolderInfoFragmentDirections.actionHolderInfoFragmentToSummaryFragment(fName = fName, lName = lName, email = eMail)
            navigateTo(action)
        } else {
            val action = HolderInfoFragmentDirections.actionHolderInfoFragmentToSelectTerminalFragment(fName = fName, lName = lName, email = eMail)
            navigateTo(action)
        }
    }
}
