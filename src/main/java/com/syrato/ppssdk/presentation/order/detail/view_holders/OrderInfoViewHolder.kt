/*
 * Binds an order's payment info, buyer name, order number and refund button into a detail row. The
 * refund click callback is wired once in init, while bind restyles the button and sets its
 * visibility for each order.
 */
package com.syrato.ppssdk.presentation.order.detail.view_holders

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.OrderStatus

class OrderInfoViewHolder(root: View, onRefundClick: () -> Unit) : RecyclerView.ViewHolder(root) {
    private val payWith: TextView = root.findViewById(R.id.pay_with)
    private val orderBy: TextView = root.findViewById(R.id.ordered_by)
    private val orderNumber: TextView = root.findViewById(R.id.order_number)
    private val refundButton: TextView = root.findViewById(R.id.refund_button)

    init {
        refundButton.setOnClickListener { onRefundClick() }
    }

    fun bind(order: Order?) {
        payWith.text = order?.getOrderPaymentInfo()

        if (order?.hasPendingRefund == true) {
            refundButton.setTextColor(
                ContextCompat.getColor(itemView.context,R.color.pps_sdk_grey_54))
            refundButton.setText(R.string.pps_sdk_Refund_claim_was_successfully_sent)
            refundButton.isEnabled = false
        } else {
            refundButton.isEnabled = true
            refundButton.setText(R.string.pps_sdk_Refunds)
            refundButton.setTextColor(PPSSDK.brand.mainColor)
        }

        // A null order compares unequal to FINALIZED, so the button is hidden.
        refundButton.isVisible = order?.getOrderStatus() == OrderStatus.FINALIZED

        // With no first name and a last name of Lee, this reads "Ordered by: - Lee".
        orderBy.text =
            "Ordered by: ${order?.transaction?.creditCard?.firstName ?: "-"} ${order?.transaction?.creditCard?.lastName.orEmpty()}"
        orderNumber.text = order?.getOrderIdentifier()
    }
}
