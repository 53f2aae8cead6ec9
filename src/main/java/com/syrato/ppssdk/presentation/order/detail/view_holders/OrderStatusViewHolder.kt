/*
 * Shows an order status as a brand-tinted icon and name. Brand colouring is applied once in init,
 * and bind only swaps the image and text for the given status.
 */
package com.syrato.ppssdk.presentation.order.detail.view_holders

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.order.OrderStatus
import com.syrato.ppssdk.models.order.getImageRes
import com.syrato.ppssdk.models.order.getStatusName

class OrderStatusViewHolder(root: View) : RecyclerView.ViewHolder(root) {
    private val statusIcon: ImageView = root.findViewById(R.id.status_image)
    private val statusName: TextView = root.findViewById(R.id.status_name)

    init {
        statusName.setTextColor(PPSSDK.brand.mainColor)
        // SRC_ATOP paints the brand colour over the icon's opaque pixels while keeping its
        // transparency.
        statusIcon.setColorFilter(
            PorterDuffColorFilter(
                PPSSDK.brand.mainColor,
                PorterDuff.Mode.SRC_ATOP
            )
        )
    }

    fun bind(status: OrderStatus?) {
        // status is passed without a safe call, so these extensions accept a null status.
        statusIcon.setImageResource(status.getImageRes())
        statusName.setText(status.getStatusName())
    }
}
