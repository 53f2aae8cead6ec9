/*
 * Shows the partial-refund screen by reusing the full-refund layout and swapping its fixed price
 * label for an editable amount field. After the view is created it logs analytics, applies brand
 * colours and titles, wires the buttons and then observes the view model, whose maximum refundable
 * amount prefills the field. The claim button passes the typed reason and amount to the view
 * model's validate. Validate reports problems through its error LiveData, and only when both
 * inputs pass does it call back so the fragment navigates to the confirmation screen.
 */
package com.syrato.ppssdk.presentation.refund.partial_refund

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.hideKeyboard
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.presentation.refund.goBack
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.RefundPartialViewModelProvider
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

internal class RefundPartialFragment : Fragment() {
    /**
     * The arguments fall back to an empty Bundle, so the provider always receives one.
     */
    private val viewModel: RefundPartialViewModel by viewModels { RefundPartialViewModelProvider(arguments ?: Bundle()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.pps_sdk_fragment_refund_full, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.RefundPartial())
        setupView()
        setupForRefundType()
        setupListeners()
        // validate reads the maximum amount from maxRefundAmount, which only gets its value once
        // it is observed here.
        setupViewModel()
    }

    private fun setupView() {
        requireView().findViewById<AppCompatTextView?>(R.id.go_back_button)?.setTextColor(PPSSDK.brand.mainColor)
        requireView().findViewById<AppCompatTextView?>(R.id.refund_claim_button)?.let {
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(PPSSDK.brand.mainColor))
        }
    }

    private fun setupForRefundType() {
        requireView().findViewById<AppCompatTextView>(R.id.title).setText(R.string.pps_sdk_Partial_Refund)
        requireView().findViewById<AppCompatTextView>(R.id.header).setText(R.string.pps_sdk_Partial_Refund_Details)
        requireView().findViewById<AppCompatTextView?>(R.id.price)?.isVisible = false
        // The layout also serves full refunds, so here the static price is hidden and the editable
        // amount container is shown instead.
        requireView().findViewById<ConstraintLayout?>(R.id.price_et_container)?.isVisible = true
        requireView().findViewById<AppCompatTextView?>(R.id.currency)?.text = PPSSDK.brand.currency
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            hideKeyboard()
            goBack(true)
        }

        requireView().findViewById<AppCompatTextView>(R.id.refund_claim_button).setOnClickListener {
            hideKeyboard()
            // The returned Boolean is ignored. On success the callback reads the amount field
            // again as text, so the confirmation screen receives the string the user typed rather
            // than a parsed number.
            viewModel.validate(
                notes = requireView().findViewById<AppCompatEditText>(R.id.reason).text.toString(),
                price = requireView().findViewById<AppCompatEditText>(R.id.price_et).text.toString()
            ) { order, notes, products ->
                navigateTo(
                    RefundPartialFragmentDirections.actionRefundPartialFragmentToRefundConfirmationFragment(
                        order,
                        notes,
                        requireView().findViewById<AppCompatEditText>(R.id.price_et).text.toString(),
                        products
                    )
                )
            }
        }
    }

    private fun setupViewModel() {
        viewModel.maxRefundAmount.observe(viewLifecycleOwner) {
            // Each emitted maximum overwrites whatever is in the field, prefilling the full
            // refundable amount.
            requireView().findViewById<AppCompatEditText>(R.id.price_et).setText(formatPriceNoCurrency(it))
        }

        viewModel.error.observe(viewLifecycleOwner) { displayMessage(it) }
    }

    /**
     * Uses US symbols, exactly two decimals and no grouping, so 1234.5 becomes "1234.50", which
     * checkPrice can parse back.
     */
    private fun formatPriceNoCurrency(price: Float): String {
        val format: NumberFormat = DecimalFormat.getNumberInstance(Locale.US)
        format.minimumFractionDigits = 2
        format.maximumFractionDigits = 2
        format.isGroupingUsed = false
        return format.format(price)
    }
}
