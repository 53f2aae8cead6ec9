package com.syrato.ppssdk.presentation.combo_detail.view_holders

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.combo.ComboTicketModel
import com.syrato.ppssdk.models.tickets.TicketModel

/**
 * One ticket of a combo. The whole combo goes to the cart at once, so the row has no quantity;
 * a ticket that requires a date shows the chosen date, or "Select time", as its picker.
 */
class TicketViewHolder(
    view: View,
    onItemClick: (TicketModel) -> Unit,
    onSelectTime: (TicketModel) -> Unit
) : RecyclerView.ViewHolder(view) {
    private val name: TextView = view.findViewById(R.id.ticket_name)
    private val type: TextView = view.findViewById(R.id.ticket_type)
    private val price: TextView = view.findViewById(R.id.ticket_price)
    private val date: TextView = view.findViewById(R.id.ticket_date)

    init {
        // The bound ticket lives in itemView.tag, so both listeners report the ticket bound last.
        view.setOnClickListener { (itemView.tag as? TicketModel)?.let(onItemClick) }
        date.setOnClickListener { (itemView.tag as? TicketModel)?.let(onSelectTime) }
        price.setTextColor(PPSSDK.brand.mainColor)
        date.setTextColor(PPSSDK.brand.mainColor)
    }

    fun bind(ticket: ComboTicketModel?) {
        itemView.tag = ticket
        name.text = ticket?.name
        type.text = ticket?.type
        price.text = ticket?.price
        date.isVisible = ticket?.requireDate == true
        date.text = ticket?.selectedDate?.takeIf { it.isNotBlank() } ?: "Select time"
    }
}
