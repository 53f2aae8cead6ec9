/*
 * Shows the staff payment summary: it loads the cart through a view model built from the fragment
 * arguments, shows the total, and lets staff pay, print a ticket or leave. Payment progress
 * arrives as a list of logs from the view model, which the recycler adapter shows. A successful
 * server-send log reveals the finish layout. onViewCreated starts the cart load, then sets up
 * colors, listeners, observers and the recycler, so each of these needs the view to exist.
 */
package com.syrato.ppssdk.presentation.payments.staff.summary

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.models.cart.CartModel
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.presentation.payments.dismiss
import com.syrato.ppssdk.presentation.payments.hideProgress
import com.syrato.ppssdk.presentation.payments.staff.summary.eventDialog.PaymentEventDetailsDialog
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.stripe.StripeLog

internal class SummaryFragment : Fragment() {

    /**
     * Created on first access, so arguments must be set before then, or an
     * IllegalArgumentException is thrown.
     */
    private val viewModel: SummaryViewModel by viewModels {
        val args = arguments ?: throw IllegalArgumentException("Missing arguments")
        SummaryViewModelFactory(args)
    }

    /**
     * Lazy, so layoutInflater is read only once the fragment is attached. Taps on rows go to
     * itemClickListener.
     */
    private val adapter by lazy {
        SummaryAdapter(layoutInflater, ::itemClickListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.pps_sdk_fragment_staff_summary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.Discover())

        // Records Summary as the last screen in state shared through PaymentRootDialog.
        PaymentRootDialog.mLastScreen = PaymentRootDialog.Companion.PaymentScreen.Summary

        // The proceed button becomes visible only after the cart has loaded, if the view still
        // exists then.
        viewModel.loadCart { cart ->
            view?.findViewById<AppCompatTextView>(R.id.proceed_btn)?.isVisible = true
            setupTotalView(cart)
        }

        setupColors()
        setupListeners()
        setupViewModelsObservers()
        setupRecycler()
    }

    private fun setupColors() {
        requireView().findViewById<AppCompatTextView>(R.id.print_ticket_btn)?.apply {
            val localColor = PPSSDK.brand.mainColor
            // For an opaque brand color, alpha 255 gives 255 - 51 = 204 when pressed. toInt
            // truncates, so alpha 4 gives 4 - 0 = 4.
            val alpha = Color.alpha(localColor)
            // The first spec matches when the view is not pressed, the second when it is, matching
            // the order of the color array below.
            val states = arrayOf(intArrayOf(-android.R.attr.state_pressed), intArrayOf(android.R.attr.state_pressed))
            // pressed state uses the brand color with 20% less alpha
            val color = intArrayOf(
                localColor,
                Color.argb(
                    alpha - (alpha * 0.2f).toInt(),
                    Color.red(localColor),
                    Color.green(localColor),
                    Color.blue(localColor)
                )
            )

            ViewCompat.setBackgroundTintList(this, ColorStateList(states, color))
        }
        requireView().findViewById<AppCompatButton>(R.id.go_back_btn)?.apply {
            val localColor = PPSSDK.brand.mainColor
            setTextColor(localColor)
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            // The header back arrow ends the flow as cancelled, while go_back_btn below ends it as
            // not cancelled.
            dismiss(cancelled = true)
        }
        requireView().findViewById<AppCompatButton>(R.id.go_back_btn).setOnClickListener {
            dismiss(cancelled = false)
        }
        requireView().findViewById<AppCompatTextView>(R.id.print_ticket_btn).setOnClickListener {
            // Prints the view model's current summary and products, then dismisses as not
            // cancelled once printing calls back.
            PPSSDK.printerConnection.print(this@SummaryFragment, viewModel.orderSummary, viewModel.cartProducts) {
                dismiss(false)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.proceed_btn)?.setOnClickListener {
            // Dimming and disabling stop repeat pay calls. Nothing here turns the button back on,
            // not even when an error arrives.
            it.alpha = 0.3f
            it.isEnabled = false
            viewModel.pay()
        }
    }

    private fun setupViewModelsObservers() {
        // Progress is hidden before the message, so the error is not left behind a spinner.
        viewModel.error.observe(viewLifecycleOwner) { message ->
            hideProgress()
            this.displayMessage(message)
        }

        viewModel.logList.observe(viewLifecycleOwner) { list ->
            adapter.refresh(list)

            // Matches on the exact title and on success being true, since success can be null. The
            // finish layout is only ever shown here, never hidden again.
            if (list.any { it.title == "sendToPPSServer.onSuccess" && it.success == true }) {
                requireView().findViewById<LinearLayout>(R.id.finish_layout).visibility = View.VISIBLE
            }
        }
    }

    private fun setupTotalView(cart: CartModel) {
        view?.findViewById<AppCompatTextView>(R.id.total_info)?.apply {
            // The currency is placed directly before the amount with no space, using the string
            // form of finalAmount.
            text = String.format("%s%s", PPSSDK.brand.currency, cart.finalAmount)
        }
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(R.id.terminal_recycler)?.adapter = adapter
    }

    /**
     * Opens a details dialog for the tapped log row.
     */
    private fun itemClickListener(log: StripeLog) {
        PaymentEventDetailsDialog(
            requireContext(),
            log
        ).show()
    }
}
