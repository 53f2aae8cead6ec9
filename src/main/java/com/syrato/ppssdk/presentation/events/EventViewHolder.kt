/*
 * Holds one event row and wires its click listeners once, in init. Each listener reads the event
 * that bind last stored in the item view's tag, so a recycled holder acts on its current event.
 * The quantity buttons change that model in place, update the label and then report the model
 * through onQuantityChange.
 */
package com.syrato.ppssdk.presentation.events

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.third_party.EventModel

internal class EventViewHolder(
    view: View,
    onItemClick: (EventModel) -> Unit,
    onQuantityChange: (EventModel) -> Unit
) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById<TextView>(R.id.event_title)
    private val subTitle: TextView = view.findViewById<TextView>(R.id.event_subtitle)
    private val image: ImageView = view.findViewById<ImageView>(R.id.event_image)
    private val price: TextView = view.findViewById<TextView>(R.id.price)
    private val quantity: TextView = view.findViewById<TextView>(R.id.btn_quantity)

    init {
        view.setOnClickListener {
            (itemView.tag as? EventModel)?.let { onItemClick(it) }
        }
        // The safe call skips this listener when the layout has no such view; this button opens
        // the item just as tapping the row does.
        view.findViewById<View>(R.id.all_ticket_button)?.setOnClickListener {
            (itemView.tag as? EventModel)?.let { onItemClick(it) }
        }
        view.findViewById<View>(R.id.btn_less)?.setOnClickListener {
            (itemView.tag as? EventModel)?.let {
                // Clamped at zero: a quantity of 0 gives maxOf(0, -1) = 0, and the callback still
                // fires.
                it.quantity = maxOf(0, it.quantity - 1)
                quantity.text = it.quantity.toString()
                onQuantityChange(it)
            }
        }
        view.findViewById<View>(R.id.btn_more)?.setOnClickListener {
            (itemView.tag as? EventModel)?.let {
                // There is no upper bound here, unlike the zero floor on the minus button.
                it.quantity++
                quantity.text = it.quantity.toString()
                onQuantityChange(it)
            }
        }
    }

    /**
     * A null event clears every text and sets a null tag, so the click listeners then do nothing.
     */
    fun bind(event: EventModel?) {
        title.text = event?.title
        subTitle.text = event?.subtitle
        price.text = event?.price
        image.imageUrl(event?.image)
        quantity.text = event?.quantity?.toString()
        // The bound event is kept in the item view's tag for the click listeners.
        itemView.tag = event
    }

}
