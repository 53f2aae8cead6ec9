/*
 * Fills one purchased-product row of an order and routes taps on its "Show Ticket" text to the
 * caller. The picture comes from the SDK's product image manager, looked up by the product's id.
 * The name, variant, time and price come straight from the product.
 */
package com.syrato.ppssdk.presentation.order.detail.view_holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.utils.PriceHelper

/**
 * One purchased product; "Show Ticket" appears only for products with a QR code.
 */
class OrderTicketViewHolder(root: View, onShowTicketClick: (PurchaseProduct) -> Unit) : RecyclerView.ViewHolder(root) {
    private val image: ImageView = root.findViewById(R.id.ticket_image)
    private val name: TextView = root.findViewById(R.id.ticket_name)
    private val type: TextView = root.findViewById(R.id.ticket_type)
    private val date: TextView = root.findViewById(R.id.ticket_date)
    private val price: TextView = root.findViewById(R.id.ticket_price)
    private val showTicket: TextView = root.findViewById(R.id.button_text)

    init {
        // Only the button text gets a listener, so taps elsewhere on the row do nothing. The brand
        // colour is applied once, since it does not depend on the bound product.
        showTicket.setTextColor(PPSSDK.brand.mainColor)
        showTicket.setOnClickListener { (itemView.tag as? PurchaseProduct)?.let(onShowTicketClick) }
    }

    fun bind(product: PurchaseProduct?) {
        // A null product is allowed: every text becomes null, the date and the button hide, and
        // the tag is cleared so the button reports nothing.
        itemView.tag = product
        // The id is converted to a string; a null product or a null id passes null to the image
        // manager.
        val imageUrl = PPSSDK.productImageManager.getImageUrl(product?.id?.toString())
        // Resource 0 clears an image left from a recycled row.
        if (imageUrl.isNullOrBlank()) image.setImageResource(0) else image.imageUrl(imageUrl)
        name.text = product?.name
        type.text = product?.variantName
        date.text = product?.selectedTime
        // Hidden when there is no time, so an empty date line takes no space.
        date.isVisible = product?.selectedTime != null
        price.text = PriceHelper.formatPrice(product?.finalAmount, false)
        showTicket.isVisible = product?.qrCode != null
    }
}
