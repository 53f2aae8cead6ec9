/*
 * Fills one order row from an OrderModel and forwards taps on the row to the caller's callback. A
 * single status value drives the icon, its tint and the colour of the status label, so those three
 * always agree. Every text comes straight from an OrderModel getter, with no formatting done here.
 */
package com.syrato.ppssdk.presentation.main_screen.view_holders

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.order.OrderModel
import com.syrato.ppssdk.models.order.getImageRes
import com.syrato.ppssdk.models.order.getStatusName
import com.syrato.ppssdk.models.order.statusColor

/**
 * One order row. The bound order lives in itemView.tag, so the single click listener reports the
 * order bound last.
 */
class OrderViewHolder(view: View, onSeeDetailClicked: (OrderModel) -> Unit) : RecyclerView.ViewHolder(view) {
    private val statusImage: ImageView = view.findViewById(R.id.status_image)
    private val statusName: TextView = view.findViewById(R.id.status_name)
    private val orderNumber: TextView = view.findViewById(R.id.order_number)
    private val date: TextView = view.findViewById(R.id.date)
    private val orderQty: TextView = view.findViewById(R.id.order_qty)
    private val orderValue: TextView = view.findViewById(R.id.order_value)
    private val payWith: TextView = view.findViewById(R.id.pay_with)

    init {
        // Registered once per holder; at tap time it reads the tag, so a row tapped before its
        // first bind holds no OrderModel and does nothing.
        view.setOnClickListener {
            (itemView.tag as? OrderModel)?.let(onSeeDetailClicked)
        }
    }

    fun bind(order: OrderModel) {
        val status = order.getOrderStatus()
        // The colour is resolved once from the row's context, then reused for both the icon tint
        // and the label text.
        val color = status.statusColor(itemView.context)
        statusImage.setImageResource(status.getImageRes())
        // SRC_ATOP paints the colour over the icon's opaque pixels only, so the shape is kept and
        // transparent areas stay clear.
        statusImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        statusName.text = status.getStatusName()
        statusName.setTextColor(color)
        orderNumber.text = order.getOrderIdentifier()
        date.text = order.getOrderDate()
        orderQty.text = order.getOrderQuantity()
        orderValue.text = order.getOrderTotal()
        payWith.text = order.getOrderPaymentInfo()
        // Written last in bind; until this line runs, a recycled row's tag still holds the
        // previous order.
        itemView.tag = order
    }
}
