/*
 * Lays out one order as a list of fixed shape: a status row, an "Order Details" header, an info
 * row, a "Tickets" header, one row per purchase product and, when the order has a donation, a
 * "Donations" header and a donation row at the end. Setting order recomputes the donation flag and
 * rebinds every row. Each row kind is a layout id, which serves both as the view type and as the
 * layout to inflate.
 */
package com.syrato.ppssdk.presentation.order.detail

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.presentation.order.detail.view_holders.OrderDonationViewHolder
import com.syrato.ppssdk.presentation.order.detail.view_holders.OrderHeaderViewHolder
import com.syrato.ppssdk.presentation.order.detail.view_holders.OrderInfoViewHolder
import com.syrato.ppssdk.presentation.order.detail.view_holders.OrderStatusViewHolder
import com.syrato.ppssdk.presentation.order.detail.view_holders.OrderTicketViewHolder

/**
 * The adapter only passes these callbacks on: onRefundClick goes to the info row and
 * onShowTicketClick goes to each ticket row.
 */
class OrderDetailAdapter(
    private val onRefundClick: () -> Unit,
    private val onShowTicketClick: (PurchaseProduct) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var order: Order? = null
        set(value) {
            field = value
            // showDonation has to be updated before notifyDataSetChanged, because getItemCount and
            // getItemViewType read it during the rebind.
            showDonation = value?.donation != null
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        val order: Order = order ?: return 0
        val donationRows = if (showDonation) {
            2
        } else {
            0
        }
        // The count is four fixed rows, plus the products, plus two donation rows. For example, 3
        // products with a donation gives 4 + 3 + 2 = 9, with tickets at 4–6, the Donations header
        // at 7 and the donation at 8.
        return 4 + order.purchaseProducts.size + donationRows
    }

    private var showDonation = false

    override fun getItemViewType(position: Int): Int {
        // Branches are checked in order, so positions 0–3 take priority over the itemCount-based
        // branches. With no products and no donation the count is 4, and positions 2 and 3 still
        // resolve to info and header rather than to ticket.
        return when (position) {
            0 -> R.layout.pps_sdk_order_detail_top
            1 -> R.layout.pps_sdk_order_detail_header
            2 -> R.layout.pps_sdk_order_detail_info
            3 -> R.layout.pps_sdk_order_detail_header
            itemCount - 2 -> {
                if (showDonation) {
                    R.layout.pps_sdk_order_detail_header
                } else {
                    R.layout.pps_sdk_order_detail_ticket
                }
            }
            itemCount - 1 -> {
                if (showDonation) {
                    R.layout.pps_sdk_order_detail_donetion
                } else {
                    R.layout.pps_sdk_order_detail_ticket
                }
            }
            else -> R.layout.pps_sdk_order_detail_ticket
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.pps_sdk_order_detail_top -> {
                val root = inflater.inflate(viewType, parent, false)
                OrderStatusViewHolder(root)
            }

            R.layout.pps_sdk_order_detail_header -> {
                val root = inflater.inflate(viewType, parent, false)
                OrderHeaderViewHolder(root)
            }

            R.layout.pps_sdk_order_detail_info -> {
                val root = inflater.inflate(viewType, parent, false)

                OrderInfoViewHolder(root, onRefundClick)
            }

            R.layout.pps_sdk_order_detail_donetion -> {
                val root = inflater.inflate(R.layout.pps_sdk_order_detail_donetion, parent, false)
                OrderDonationViewHolder(root)
            }

            else -> {
                // Any other view type is the ticket layout, so the layout id is inflated as it was
                // given.
                val root = inflater.inflate(viewType, parent, false)
                OrderTicketViewHolder(root, onShowTicketClick)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OrderStatusViewHolder) {
            holder.bind(order?.getOrderStatus())
        }
        if (holder is OrderHeaderViewHolder) {
            val title = when {
                position == 1 -> {
                    "Order Details"
                }
                // Only the header at itemCount - 2 becomes Donations, and only when donations are
                // shown; the header at position 3 falls through to Tickets.
                showDonation && position == itemCount - 2 -> {
                    "Donations"
                }
                else -> {
                    "Tickets"
                }
            }
            holder.bind(title)
        }
        if (holder is OrderInfoViewHolder) {
            holder.bind(order)
        }
        if (holder is OrderTicketViewHolder) {
            // Tickets start at position 4, so position - 4 indexes purchaseProducts; getOrNull
            // gives null instead of throwing when the index is out of range.
            holder.bind(order?.purchaseProducts?.getOrNull(position - 4))
        }
        if (holder is OrderDonationViewHolder) {
            holder.bind(order?.donation)
        }
    }
}
