/*
 * Shows one order's details in a list and opens refund and ticket dialogs from its rows. Each
 * value the view model emits for detail logs an analytics event, replaces the adapter's order and
 * hides progress. The refund and ticket dialog fields stay set while a dialog exists, so a
 * repeated tap does not create a second one. The callback passed to each dialog clears its field.
 */
package com.syrato.ppssdk.presentation.order.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayLocationDialog
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.presentation.order.ticket.TicketDetailRootDialogFragment
import com.syrato.ppssdk.presentation.refund.RefundsRootDialogFragment
import com.syrato.ppssdk.presentation.refund.hideProgress
import com.syrato.ppssdk.presentation.refund.showProgress
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.OrderViewModelProvider
import com.syrato.ppssdk.views.PPSToolbar

class OrderDetailsFragment : Fragment() {
    internal val viewModel: OrderViewModel by viewModels {
        // When the fragment has no arguments, an empty Bundle is passed to the provider instead.
        OrderViewModelProvider(arguments ?: Bundle())
    }
    /**
     * The click lambdas read the dialog fields declared below only when a row is clicked, and by
     * then those fields are initialised.
     */
    private val adapter = OrderDetailAdapter(
        onRefundClick = {
            if (refundDialogFragment == null) {
                // When the refund dialog's callback runs, it clears the field so a new dialog can
                // open, shows progress and refreshes the order; the next detail emission hides
                // progress again.
                refundDialogFragment = RefundsRootDialogFragment {
                    refundDialogFragment = null
                    showProgress()
                    viewModel.refresh()
                }
                refundDialogFragment?.arguments = Bundle().apply {
                    // A single-product order asks the refund dialog to start on its FULL_SCREEN
                    // screen; otherwise no initScreen is put.
                    if (viewModel.detail.value?.purchaseProducts?.size == 1) {
                        putInt("initScreen", RefundsRootDialogFragment.FULL_SCREEN)
                    }
                    putParcelable("order", viewModel.detail.value)
                }
                refundDialogFragment?.show(this@OrderDetailsFragment)
            }
        },
        onShowTicketClick = {
            if (ticketDialogFragment == null) {
                ticketDialogFragment = TicketDetailRootDialogFragment {
                    ticketDialogFragment = null
                }
                ticketDialogFragment?.arguments = Bundle().apply {
                    putParcelable("order", viewModel.detail.value)
                    // it is the PurchaseProduct of the tapped ticket row.
                    putParcelable("product", it)
                }
                // This lambda has no receiver, so this refers to the fragment, just as in the
                // refund branch.
                ticketDialogFragment?.show(this)
            }
        })
    internal var ticketDialogFragment: TicketDetailRootDialogFragment? = null
    internal var refundDialogFragment: RefundsRootDialogFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        setupView()
        setupListeners()
        setupViewModel()
    }

    private fun setupView() {
        requireView().findViewById<RecyclerView>(R.id.content).adapter = adapter
        requireView().findViewById<PPSToolbar>(R.id.toolbar).showBackButton = true
        requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = PPSSDK.brand.location
    }

    private fun setupListeners() {
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLeftButtonClick = {
            activity?.onBackPressed()
        }
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLocationClick {
            // After the location dialog's callback runs, the toolbar reads PPSSDK.brand.location
            // again so that a changed location is shown.
            displayLocationDialog {
                requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName =
                    PPSSDK.brand.location
            }
        }
    }

    private fun setupViewModel() {
        // Observing with viewLifecycleOwner ties the subscription to the view, so it is removed
        // when the view is destroyed and added again by the next onViewCreated.
        viewModel.detail.observe(viewLifecycleOwner, Observer<Order> {
            Analytics.log(FirebaseEventLog.OrderDetails(it.id))
            adapter.order = it
            hideProgress()
        })
    }
}
