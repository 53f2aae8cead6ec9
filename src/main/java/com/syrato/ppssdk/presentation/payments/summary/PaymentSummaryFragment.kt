/*
 * Shows the payment summary screen, with the chosen card list, the cart total, and back and pay
 * buttons. onViewCreated logs the screen and records Summary as the last screen. It then sets up
 * views, listeners and view model observers, in that order. setupViewModels starts observing
 * before it calls initFromArgs, so the card posted from the arguments reaches the adapter.
 * Pressing pay takes the card from the view model and navigates to the confirmation screen with
 * it.
 */
package com.syrato.ppssdk.presentation.payments.summary

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.presentation.payments.goBack
import com.syrato.ppssdk.utils.analytics.Analytics

class PaymentSummaryFragment : Fragment() {

    private val viewModel: PaymentSummaryViewModel by viewModels()
    /**
     * The adapter is created once per fragment instance and is attached again to each new
     * RecyclerView the fragment creates.
     */
    private val adapter: PaymentSummaryAdapter = PaymentSummaryAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_payment_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        // The last screen is stored in a shared field on PaymentRootDialog, not in this fragment.
        PaymentRootDialog.mLastScreen = PaymentRootDialog.Companion.PaymentScreen.Summary
        setupView()
        setupListeners()
        setupViewModels()
    }

    private fun setupView() {
        requireView().findViewById<RecyclerView>(R.id.cards_list).adapter = adapter
        // Both buttons are tinted with the brand main color, and ?.let skips the tint when the
        // view is not found.
        requireView().findViewById<AppCompatTextView>(R.id.pay_button)?.let {
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(PPSSDK.brand.mainColor))
        }

        requireView().findViewById<AppCompatTextView>(R.id.go_back_button)?.let {
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(PPSSDK.brand.mainColor))
        }
    }

    private fun setupViewModels() {
        // Tying the observers to viewLifecycleOwner stops updates once the view is destroyed.
        viewModel.cardModels.observe(viewLifecycleOwner, {
            adapter.data = it
        })
        // The total line joins the currency and the amount with no space between them, so a
        // currency of "€" and a finalAmount of 10 give "Total €10".
        viewModel.cartModel.observe(viewLifecycleOwner) { cart ->
            requireView().findViewById<AppCompatTextView>(R.id.total_amount).text =
                "Total ${PPSSDK.brand.currency}${cart.finalAmount}"
        }
        // Opening this screen without arguments throws here.
        val bundle = arguments ?: throw IllegalArgumentException("Missing data to process")
        viewModel.initFromArgs(bundle)
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            goBack()
        }
        requireView().findViewById<AppCompatTextView>(R.id.pay_button).setOnClickListener {
            // Navigation happens only when pay returns a card, and nothing happens when it returns
            // null.
            viewModel.pay()?.let {
                navigateTo(
                    PaymentSummaryFragmentDirections.actionPaymentSummaryFragmentToConfirmationFragment(
                        it
                    )
                )
            }
        }
    }

}
