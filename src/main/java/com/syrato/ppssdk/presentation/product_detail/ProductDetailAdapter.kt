/*
 * RecyclerView adapter that shows a detail model as three fixed header rows (top, description,
 * section name) followed by one row per ticket. Setting data redraws every row. The refresh
 * methods send targeted payloads, and the payload overload of onBindViewHolder turns them into
 * single holder calls instead of a full rebind. Ticket rows sit three positions after their index
 * in the ticket list. The click and button callbacks given to the constructor are passed on to the
 * holders it creates.
 */
package com.syrato.ppssdk.presentation.product_detail

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.third_party.DetailModel
import com.syrato.ppssdk.models.tickets.TicketModel
import com.syrato.ppssdk.presentation.product_detail.view_holders.DescriptionViewHolder
import com.syrato.ppssdk.presentation.product_detail.view_holders.SectionNameViewHolder
import com.syrato.ppssdk.presentation.product_detail.view_holders.TicketViewHolder
import com.syrato.ppssdk.presentation.product_detail.view_holders.ToolbarViewHolder
import com.syrato.ppssdk.presentation.product_detail.view_holders.TopViewHolder
import com.syrato.ppssdk.utils.ToolbarButton
import com.syrato.ppssdk.utils.favorite.FavoriteManager

internal class ProductDetailAdapter(
    private val onItemClick: (TicketModel) -> Unit,
    private val onSelectTime: (TicketModel) -> Unit,
    private val onButtonClick: (ToolbarButton) -> Unit
) :
    RecyclerView.Adapter<ViewHolder>() {

    /**
     * Replacing the model redraws every row; null gives zero items.
     */
    var data: DetailModel? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Row 0 is the top row, and the payload makes its holder refresh only the favorite state.
     */
    fun refreshFavorite() {
        notifyItemChanged(0, FavoriteManager.FAVORITE_ADAPTER_PAYLOAD)
    }

    /**
     * Each pair is matched on ticket id (first) and selected date id (second), and only the first
     * matching ticket is notified. For example, a match at ticket index 2 notifies adapter
     * position 5. Pairs with no match, or null data, are skipped.
     */
    fun refreshLock(ids: List<Pair<String, String>>) {
        ids.forEach {
            val index = data?.tickets?.indexOfFirst { ticket ->
                ticket.id == it.first && ticket.selectedDateId == it.second
            } ?: -1
            if (index != -1) {
                notifyItemChanged(index + 3, "refresh_lock")
            }
        }
    }

    /**
     * Uses the same matching and position offset as refreshLock, but sends the unlock payload.
     */
    fun refreshUnlock(ids: List<Pair<String, String>>) {
        ids.forEach {
            val index = data?.tickets?.indexOfFirst { ticket ->
                ticket.id == it.first && ticket.selectedDateId == it.second
            } ?: -1
            if (index != -1) {
                notifyItemChanged(index + 3, "refresh_unlock")
            }
        }
    }

    /**
     * With no payload, every ticket row from position 3 onward is fully rebound through the
     * two-argument onBindViewHolder.
     */
    fun refreshAndReset() {
        if (itemCount > 0) {
            notifyItemRangeChanged(3, data?.tickets?.size ?: 0)
        }
    }

    // Top, description and section name rows come before the tickets
    override fun getItemCount(): Int {
        // For example, 4 tickets give 7 rows. Null data or a null ticket list gives zero rows, so
        // the header rows are hidden too.
        return data?.tickets?.size?.plus(3) ?: 0
    }

    /**
     * Layout resource ids double as view type ids, so onCreateViewHolder can switch on them
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> R.layout.pps_sdk_row_event_detail_top
            1 -> R.layout.pps_sdk_row_event_detail_description
            2 -> R.layout.pps_sdk_row_event_detail_section_name
            else -> R.layout.pps_sdk_row_event_detail_ticket
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.pps_sdk_row_event_detail_toolbar -> {
                val view = inflater.inflate(
                    R.layout.pps_sdk_row_event_detail_toolbar,
                    parent,
                    false
                )
                ToolbarViewHolder(view, onButtonClick)
            }
            R.layout.pps_sdk_row_event_detail_top -> {
                val view =
                    inflater.inflate(R.layout.pps_sdk_row_event_detail_top, parent, false)
                TopViewHolder(view)
            }
            R.layout.pps_sdk_row_event_detail_description -> {
                val view = inflater.inflate(
                    R.layout.pps_sdk_row_event_detail_description,
                    parent,
                    false
                )
                DescriptionViewHolder(view)
            }
            R.layout.pps_sdk_row_event_detail_section_name -> {
                val view = inflater.inflate(
                    R.layout.pps_sdk_row_event_detail_section_name,
                    parent,
                    false
                )
                SectionNameViewHolder(view)
            }
            else -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.pps_sdk_row_event_detail_ticket, parent, false)
                TicketViewHolder(view, onItemClick, onSelectTime)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The section name holder is not bound here; it receives no data.
        if(holder is TopViewHolder){
           holder.bind(data)
        }

        if(holder is DescriptionViewHolder){
            holder.bind(data)
        }

        if(holder is TicketViewHolder){
            // Subtracting 3 maps the adapter position back to a ticket index, so position 3 is
            // ticket 0. The required flag defaults to false when data is null.
            val ticket = data?.tickets?.get(position - 3)
            holder.bind(ticket, data?.required ?: false)
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The first matching branch wins, so a payload list holding both lock and unlock runs only
        // lock. Any other payload list, including an empty one, falls through to super, which
        // performs the full bind.
        when {
            holder is TopViewHolder && payloads.contains(FavoriteManager.FAVORITE_ADAPTER_PAYLOAD) -> {
                holder.refreshFavoriteState()
            }
            holder is TicketViewHolder && payloads.contains("refresh_lock") -> {
                holder.lock()
            }
            holder is TicketViewHolder && payloads.contains("refresh_unlock") -> {
                holder.unlock()
            }
            else -> {
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }
}
