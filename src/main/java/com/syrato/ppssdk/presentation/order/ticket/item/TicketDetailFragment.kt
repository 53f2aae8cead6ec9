/*
 * Shows one ticket of an order: it inflates the layout, applies brand colours, wires clicks, then
 * observes the view model's order and product to fill the view. The view model gets the fragment's
 * arguments, or an empty Bundle when there are none. The order observer sets the payment and buyer
 * text and switches the refund button between enabled and claim-sent states. The product observer
 * logs an analytics event, fills the ticket fields, stores the qrCode string in the qr_code view's
 * tag for the click handler, and decodes the QR image off the main thread.
 */
package com.syrato.ppssdk.presentation.order.ticket.item

import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.presentation.order.QRCodeDialog
import com.syrato.ppssdk.presentation.refund.RefundsRootDialogFragment
import com.syrato.ppssdk.utils.PriceHelper
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.TicketDetailsViewModelProvider

import kotlinx.android.synthetic.main.pps_sdk_fragment_ticket_detail.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TicketDetailFragment : Fragment() {

    /**
     * Scoped to this fragment; arguments are read only when the view model is first created.
     */
    internal val viewModel: TicketDetailViewModel by viewModels { TicketDetailsViewModelProvider(arguments ?: Bundle()) }
    /**
     * While non-null, a second refund dialog cannot open; the dialog's callback resets it to null.
     */
    var refundDialogFragment: RefundsRootDialogFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pps_sdk_fragment_ticket_detail, container, false)
    }

    /**
     * Views are styled first so the order observer can later override the refund button's brand
     * colour.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupListeners()
        setupViewModel()
    }

    private fun setupViews() {
        requireView().refund_button?.setTextColor(PPSSDK.brand.mainColor)
        // With a fully opaque brand colour, alpha 255 becomes 255 - 51 = 204 when pressed, with
        // RGB unchanged.
        val mainColor = PPSSDK.brand.mainColor
        // Pressed state uses the brand color with its alpha lowered by 20%
        requireView().icon?.let { icon ->
            ViewCompat.setBackgroundTintList(
                icon,
                ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_pressed)
                    ),
                    intArrayOf(
                        mainColor,
                        Color.argb(
                            Color.alpha(mainColor) - (Color.alpha(mainColor) * 0.2f).toInt(),
                            Color.red(mainColor),
                            Color.green(mainColor),
                            Color.blue(mainColor)
                        )
                    )
                )
            )
        }
    }

    private fun setupListeners() {
        requireView().refund_button.setOnClickListener {
            // Ignores taps while a dialog is already open, so dialogs don't stack.
            if (refundDialogFragment == null) {
                refundDialogFragment = RefundsRootDialogFragment {
                    refundDialogFragment = null
                }
                refundDialogFragment?.arguments = Bundle().apply {
                    putInt(
                        "initScreen",
                        if (viewModel.order.value?.purchaseProducts == null || viewModel.order.value?.purchaseProducts?.size != 1) {
                            RefundsRootDialogFragment.PARTIAL_SCREEN
                        } else {
                            RefundsRootDialogFragment.FULL_SCREEN
                        }
                    )
                    // Read at click time, so before loading the order is null and the array holds
                    // one null product.
                    putParcelable("order", viewModel.order.value)
                    putParcelableArray("selectedProducts", arrayOf(viewModel.product.value))
                }
                refundDialogFragment?.show(this)
            }
        }

        requireView().qr_code.setOnClickListener {
            // The tag is set by the product observer; until then, or when qrCode is null, a tap
            // does nothing.
            if (it.tag is String) {
                QRCodeDialog(it.tag as String).show(
                    activity?.supportFragmentManager ?: return@setOnClickListener,
                    "QRCode"
                )
            }
        }
    }

    private fun setupViewModel() {
        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.order.observe(viewLifecycleOwner) { order ->
            requireView().pay_with.text = order?.getOrderPaymentInfo()
            requireView().ordered_by.text =
                "Ordered by: ${order?.transaction?.creditCard?.firstName ?: "-"} ${order?.transaction?.creditCard?.lastName ?: ""}"

            requireView().order_number.text = order?.getOrderIdentifier()

            // Both branches set enabled state, label and colour, so a later order update fully
            // undoes an earlier one.
            if (order?.hasPendingRefund == true) {
                requireView().refund_button?.setTextColor(
                    ContextCompat.getColor(
                        requireView().refund_button.context,
                        R.color.pps_sdk_grey_54
                    )
                )
                requireView().refund_button.setText(R.string.pps_sdk_Refund_claim_was_successfully_sent)
                requireView().refund_button.isEnabled = false
            } else {
                requireView().refund_button.isEnabled = true
                requireView().refund_button.setText(R.string.pps_sdk_Refunds)
                requireView().refund_button?.setTextColor(PPSSDK.brand.mainColor)
            }

            // Filled from the brand setting, not from the order.
            requireView().booker.text = PPSSDK.brand.companion
        }
        viewModel.product.observe(viewLifecycleOwner) { product ->

            Analytics.log(
                FirebaseEventLog.TicketDetails(
                    product.id.toString(),
                    product.name
                )
            )

            requireView().title.text = product.name
            requireView().ticket_type.text = "${product.categoryName} Ticket"
            requireView().date.text = product?.selectedTime
            // Null or blank time hides date and icon but keeps their layout space.
            requireView().date.isInvisible = product?.selectedTime.isNullOrBlank()
            requireView().icon.isInvisible = product?.selectedTime.isNullOrBlank()
            requireView().price.text = PriceHelper.formatPrice(product.finalAmount, false)

            // The same string feeds both the click dialog and the decoded image below.
            requireView().qr_code.tag = product.qrCode

            // Base64 and bitmap decoding run on the IO dispatcher, and only the result is set on
            // the main thread. A null qrCode yields a null bitmap, which clears the image. The
            // coroutine belongs to the view, so it ends when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = product.qrCode?.let {
                    val bytes = Base64.decode(it, Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }

                // View updates must happen on the main thread, so only the finished bitmap crosses
                // back.
                withContext(Dispatchers.Main) {
                    requireView().qr_code.setImageBitmap(bitmap)
                }
            }
        }
    }


}
