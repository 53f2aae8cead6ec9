/*
 * Shows the outcome of a payment: a loading image starts in the progress state, then turns to
 * success or failure as the view model's LiveData report it. The view model is built from the
 * fragment arguments by ConfirmationViewModelFactory, so the fragment must be created with
 * arguments. An orderProcessing value of "Success" shows the confirmed message and, when an order
 * summary exists and the SDK uses a printer, reveals a print button. A non-blank error shows that
 * text in the error header. Analytics gets a screen log when the view is created and a Paid event
 * on either outcome.
 */
package com.syrato.ppssdk.presentation.payments.confirmation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.presentation.payments.dismiss
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.views.LoadingImageView

internal class ConfirmationFragment : Fragment() {

    /**
     * Created lazily on first access, which happens in onViewCreated; a fragment without arguments
     * throws IllegalArgumentException there rather than at construction.
     */
    private val viewModel: ConfirmationViewModel by viewModels {
        val arguments = arguments ?: throw IllegalArgumentException("Missing arguments")
        ConfirmationViewModelFactory(arguments)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_payment_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        // Records this screen as the last one shown in the shared PaymentRootDialog state.
        PaymentRootDialog.mLastScreen  = PaymentRootDialog.Companion.PaymentScreen.Confirmation
        // Back closes the dialog without animation through the dismiss extension.
        requireView().findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener { dismiss(animation = false) }
        setupProgress()

        // Null, empty or whitespace-only error values are ignored, so only a real message moves
        // the screen to failure.
        viewModel.error.observe(viewLifecycleOwner, Observer { msg ->
            if (!msg.isNullOrBlank()) {
                setupFailure(msg)
            }
        })

        viewModel.orderProcessing.observe(viewLifecycleOwner, Observer {
            // Any other orderProcessing value leaves the screen in its progress state.
            if (it == "Success") {
                setupSuccess()
                // The print button stays hidden unless an order summary exists and a printer is in
                // use.
                if (viewModel.orderSummary != null && PPSSDK.usesPrinter) {
                    val printButton = requireView().findViewById<AppCompatTextView>(R.id.print_ticket_btn)
                    printButton?.visibility = View.VISIBLE
                }
            }
        })

        // The listener is set even while the button is hidden; it passes this fragment, the
        // summary and the cart to the printer connection, with a dismissListener that closes the
        // dialog without animation.
        requireView().findViewById<AppCompatTextView>(R.id.print_ticket_btn).setOnClickListener {
            val connector = PPSSDK.printerConnection
            connector.print(this, viewModel.orderSummary, viewModel.cartProducts, dismissListener = { dismiss(animation = false) })
        }

    }

    private fun setupProgress() {
        requireView().findViewById<LoadingImageView>(R.id.progress).setupProgress()
        val messageView = requireView().findViewById<AppCompatTextView>(R.id.message)
        val mainColor = PPSSDK.brand.mainColor
        messageView?.setTextColor(mainColor)
    }

    private fun setupSuccess() {
        // Logs the span from PaymentRootDialog.mStartTime to now, then a Paid event with no error
        // text, unlike setupFailure, which passes the message.
        Analytics.log(FirebaseEventLog.Pay(PaymentRootDialog.mStartTime, System.currentTimeMillis()))
        Analytics.log(FirebaseEventLog.Paid(null))
        requireView().findViewById<LoadingImageView>(R.id.progress).setupSuccess()
        val messageView = requireView().findViewById<AppCompatTextView>(R.id.message)
        val mainColor = PPSSDK.brand.mainColor
        messageView?.setTextColor(mainColor)

        // Shows the order-confirmed text and hides any error header from an earlier failure.
        requireView().findViewById<AppCompatTextView>(R.id.message).apply {
            text = resources.getText(R.string.pps_sdk_Order_Confirmed)
            visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.error_header).apply {
            visibility = View.GONE
        }

    }

    private fun setupFailure(msg: String) {
        Analytics.log(FirebaseEventLog.Paid(msg))
        requireView().findViewById<LoadingImageView>(R.id.progress).setupFailure()
        // Hides the message view so only the error header with msg shows under the failure image.
        requireView().findViewById<AppCompatTextView>(R.id.message).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.error_header).apply {
            text = msg
            visibility = View.VISIBLE
        }
    }

}
