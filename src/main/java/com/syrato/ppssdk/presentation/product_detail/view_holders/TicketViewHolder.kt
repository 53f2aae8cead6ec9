/*
 * Binds a ticket into a RecyclerView row and switches the row between two layouts by the required
 * flag. One layout is a quantity button; the other is a select-time button over a nested list of
 * time slots. The bound ticket is kept in itemView.tag, which the click listeners, lock and unlock
 * read back. bind must run before lock or unlock, so that the tag holds the current ticket.
 */
package com.syrato.ppssdk.presentation.product_detail.view_holders

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.tickets.TicketModel
import com.syrato.ppssdk.presentation.product_detail.TimeSlotAdapter
import com.syrato.ppssdk.views.QuantityFillButton

/**
 * One ticket row. When time slots are required the row has a select-time button and one quantity
 * row per chosen slot; otherwise a single quantity button for the ticket itself.
 */
class TicketViewHolder(
    view: View,
    onItemClick: (TicketModel) -> Unit,
    onSelectTime: (TicketModel) -> Unit
) : RecyclerView.ViewHolder(view) {
    private val name: TextView = view.findViewById(R.id.ticket_name)
    private val type: TextView = view.findViewById(R.id.ticket_type)
    private val price: TextView = view.findViewById(R.id.ticket_price)
    private val quantityButton: QuantityFillButton = view.findViewById(R.id.quantity_button)
    private val selectButton: TextView = view.findViewById(R.id.select_button)
    private val timeSlots: RecyclerView = view.findViewById(R.id.recycler)

    init {
        // The bound ticket lives in itemView.tag, so both listeners report the ticket bound last.
        view.setOnClickListener { (itemView.tag as? TicketModel)?.let(onItemClick) }
        selectButton.setOnClickListener { (itemView.tag as? TicketModel)?.let(onSelectTime) }
        // The brand colour is read once when the holder is created, not on each bind.
        price.setTextColor(PPSSDK.brand.mainColor)
        selectButton.setTextColor(PPSSDK.brand.mainColor)
    }

    fun bind(ticket: TicketModel?, required: Boolean) {
        // Set first. A null ticket leaves the tag null, so clicks then report nothing.
        itemView.tag = ticket
        name.text = ticket?.name
        type.text = ticket?.type
        price.text = ticket?.price
        quantityButton.isVisible = !required
        selectButton.isVisible = required
        timeSlots.isVisible = required
        if (required) {
            // A new TimeSlotAdapter is made on every bind. A null ticket or a null slot list gives
            // an empty list.
            timeSlots.adapter = TimeSlotAdapter(ticket?.timeSlots ?: emptyList())
        } else {
            // Cleared before setup, so no slot id from this holder's previous ticket stays on the
            // button.
            quantityButton.selectedTimeId = null
            quantityButton.setup(ticket?.id ?: "", ticket?.available ?: -1)
        }
    }

    /**
     * A lock names the ticket and its selected slot, so with slots only that slot's row locks.
     */
    fun lock() {
        // The quantity button is locked even while hidden. The slot list gets the ticket's
        // selectedDateId, or an empty list when the tag holds no ticket or no id.
        quantityButton.lock()
        (timeSlots.adapter as? TimeSlotAdapter)?.refreshLock(listOfNotNull((itemView.tag as? TicketModel)?.selectedDateId))
    }

    fun unlock() {
        quantityButton.unlock()
        (timeSlots.adapter as? TimeSlotAdapter)?.refreshUnlock(listOfNotNull((itemView.tag as? TicketModel)?.selectedDateId))
    }
}
