/*
 * Shows the full refund screen for one order and moves to confirmation once the user gives a
 * reason. onViewCreated logs the screen, then tints the back and claim controls with the brand
 * color, wires their clicks and observes the view model. Each of these steps finds its views
 * through view, which is set only after onCreateView returns. A claim click passes the typed
 * reason to the view model's validate. Its callback sums the item amounts, formats the total and
 * navigates with the order, reason, total and items. The view model's amount fills the price
 * label, and its error messages are shown through displayMessage.
 */
package com.syrato.ppssdk.presentation.refund.full_refund

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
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
import com.syrato.ppssdk.utils.view_models.providers.RefundFullViewModelProvider
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class RefundFullFragment : Fragment() {

    /**
     * Built on first access by the provider from the fragment arguments, or from an empty Bundle
     * when the fragment has none.
     */
    private val viewModel: RefundFullViewModel by viewModels {
        RefundFullViewModelProvider(arguments ?: Bundle())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.pps_sdk_fragment_refund_full, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.RefundFull())
        setupView()
        setupListeners()
        setupViewModel()
    }

    private fun setupView() {
        val goBackButton = view?.findViewById<AppCompatTextView>(R.id.go_back_button)
        val mainColor = PPSSDK.brand.mainColor
        goBackButton?.setTextColor(mainColor)

        view?.findViewById<AppCompatTextView>(R.id.refund_claim_button)?.apply {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(mainColor))
        }
    }

    private fun setupListeners() {
        view?.findViewById<AppCompatTextView>(R.id.go_back_button)?.setOnClickListener {
            hideKeyboard()
            goBack(true)
        }

        view?.findViewById<AppCompatTextView>(R.id.refund_claim_button)?.setOnClickListener {
            hideKeyboard()

            // The callback runs only when validate finds the reason non-blank, so nothing
            // navigates otherwise.
            viewModel.validate(
                view?.findViewById<AppCompatEditText>(R.id.reason)?.text.toString()
            ) { order, reason, items ->
                val amount = items.map { it.finalAmount.toFloat() }.sum().toString()
                // Keeps at most two decimals and drops trailing zeros, without grouping and with a
                // dot in every locale (the server reads the amount): 1234.5 gives "1234.5", 12.0
                // gives "12".
                val formatter = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US))
                // The Float sum is read back through BigDecimal, and text it cannot parse, such as
                // "NaN" or "Infinity", formats as "0". Items of 10.5 and 2.25 sum to 12.75 and
                // give "12.75".
                val formattedAmount = formatter.format(amount.toBigDecimalOrNull()?.toDouble() ?: 0.0)

                navigateTo(
                    RefundFullFragmentDirections.actionRefundFullFragmentToRefundConfirmationFragment(
                        order,
                        reason,
                        formattedAmount,
                        items
                    )
                )
            }
        }
    }

    private fun setupViewModel() {
        // The price label shows the view model's formatted total for the whole order.
        viewModel.amount.observe(viewLifecycleOwner) { amount ->
            view?.findViewById<AppCompatTextView>(R.id.price)?.text = amount
        }

        viewModel.error.observe(viewLifecycleOwner) {
            displayMessage(it)
        }
    }
}
