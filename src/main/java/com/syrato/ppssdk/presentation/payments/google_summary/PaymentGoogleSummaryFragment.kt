/*
 * Shows the summary before a Google Pay payment: a card list, the cart total and a pay button, all
 * fed by LiveData from PaymentGoogleSummaryViewModel. onViewCreated logs the screen and records it
 * as the last payment screen, then sets up the views, the click listeners and the observers in
 * that order. The view model is started from the fragment arguments. A shared ticket completion
 * value moves to the confirmation screen once it is non-null.
 */
package com.syrato.ppssdk.presentation.payments.google_summary

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.presentation.payments.goBack
import com.syrato.ppssdk.utils.analytics.Analytics

internal class PaymentGoogleSummaryFragment: Fragment() {

    private val viewModel: PaymentGoogleSummaryViewModel by viewModels()
    private val adapter = PaymentGoogleSummaryAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_google_payment_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)
        // Stores Summary in a companion field of PaymentRootDialog, which is shared by all
        // instances rather than held by this fragment.
        PaymentRootDialog.mLastScreen = PaymentRootDialog.Companion.PaymentScreen.Summary

        setupView()
        setupListeners()
        setupViewModels()
    }

    private fun setupView() {
        requireView().findViewById<RecyclerView>(R.id.cards_list).adapter = adapter
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button)?.let {
            ViewCompat.setBackgroundTintList(
                it,
                ColorStateList.valueOf(PPSSDK.brand.mainColor),
            )
        }
    }

    private fun setupViewModels() {
        viewModel.cardModels.observe(viewLifecycleOwner, Observer {
            adapter.data = it
        })

        viewModel.cartModel.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<AppCompatTextView>(R.id.total_amount).apply {
                // With a currency of "€" and a finalAmount of 20.00 the label reads "Total
                // €20.00", because nothing is placed between the two values.
                text = "Total ${PPSSDK.brand.currency}${it.finalAmount}"
            }
        })

        viewModel.showGoogleButton.observe(viewLifecycleOwner, Observer {
            // GONE both hides the button and frees its layout space.
            requireView().findViewById<View>(R.id.pay_button).visibility = if (it) View.VISIBLE else View.GONE
        })

        (arguments ?: throw IllegalArgumentException("Missing data to process")).run {
            viewModel.initFromArgs(this)
        }

        // Tied to the view lifecycle, so navigation runs only while the view exists, and null
        // completion values are ignored.
        PPSSDK.ticketConfig.completion.observe(viewLifecycleOwner, Observer {
            it?.let {
                navigateTo(
                    PaymentGoogleSummaryFragmentDirections.actionPaymentGoogleSummaryFragmentToConfirmationFragment(
                        it
                    )
                )
            }
        })
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            goBack()
        }

        requireView().findViewById<View>(R.id.pay_button).setOnClickListener {
            // The tap is ignored if the fragment is no longer attached to an activity, since
            // payWithGoogle needs one.
            activity?.let {
                viewModel.payWithGoogle(it)
            }
        }
    }
}
