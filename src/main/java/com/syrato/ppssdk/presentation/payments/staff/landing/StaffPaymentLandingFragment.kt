/*
 * Lets staff choose between paying by card and paying through a terminal. onViewCreated records
 * the screen as SelectPaymentMethod, wires the clicks, and tints the back button and both option
 * labels with PPSSDK.brand.mainColor. The card option logs an analytics event and opens the
 * add-card screen with AddCardType.STAFF_PAY_WITH_CARD. The terminal option logs its own event and
 * opens the holder info screen with no arguments, where name and email are collected.
 */
package com.syrato.ppssdk.presentation.payments.staff.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.presentation.payments.goBack
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.presentation.payments.add_card.AddCardType
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog

internal class StaffPaymentLandingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.pps_sdk_fragment_staff_payment_landing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)

        PaymentRootDialog.mLastScreen = PaymentRootDialog.Companion.PaymentScreen.SelectPaymentMethod
        setupListeners()
        // This only changes text colours, so running it after setupListeners has no effect on the
        // click handlers.
        setupColors()
    }

    /** ---------------------------------------------------
     * Listeners
     */
    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener { goBack(animation = true) }

        requireView().findViewById<CardView>(R.id.credit_card_payment_btn).setOnClickListener {
            Analytics.log(FirebaseEventLog.CreditCardPayment())
            // viewSetup is assigned on the generated directions object before navigating, so the
            // add-card screen receives STAFF_PAY_WITH_CARD as its setup argument.
            val action = StaffPaymentLandingFragmentDirections.actionStaffPaymentLandingToAddCardFragment().apply {
                viewSetup = AddCardType.STAFF_PAY_WITH_CARD
            }
            navigateTo(action)
        }

        // The click target here is the label itself rather than a card, which is the same view
        // that setupColors tints.
        requireView().findViewById<AppCompatTextView>(R.id.terminal_payment_tv).setOnClickListener {
            Analytics.log(FirebaseEventLog.TerminalPayment())
            navigateTo(StaffPaymentLandingFragmentDirections.actionStaffPaymentLandingToHolderInfoFragment())
        }
    }


    /** ---------------------------------------------------
     * Colors
     */
    private fun setupColors() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button)?.setTextColor(PPSSDK.brand.mainColor)
        requireView().findViewById<AppCompatTextView>(R.id.credit_card_payment_tv)?.setTextColor(PPSSDK.brand.mainColor)
        requireView().findViewById<AppCompatTextView>(R.id.terminal_payment_tv)?.setTextColor(PPSSDK.brand.mainColor)
    }
}
