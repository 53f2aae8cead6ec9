/*
 * Shows a combo's details as three fixed header rows followed by one row per ticket, using layout
 * resource ids as view types. Setting data redraws the whole list. refreshLock and refreshUnlock
 * map ticket ids to adapter positions and notify only those rows, and refreshAndReset notifies
 * every ticket row. Ticket taps and time selection go to the two callbacks given to the
 * constructor.
 */
package com.syrato.ppssdk.presentation.combo_detail

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.combo.ComboDetailModel
import com.syrato.ppssdk.models.tickets.TicketModel
import com.syrato.ppssdk.presentation.combo_detail.view_holders.DescriptionViewHolder
import com.syrato.ppssdk.presentation.combo_detail.view_holders.SectionNameViewHolder
import com.syrato.ppssdk.presentation.combo_detail.view_holders.TicketViewHolder
import com.syrato.ppssdk.presentation.combo_detail.view_holders.TopViewHolder

// Ticket rows start at position 3, after the top, description and section name rows.
internal class ComboDetailAdapter(
    private val onItemClick: (TicketModel) -> Unit,
    private val onSelectTime: (TicketModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: ComboDetailModel? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun refreshLock(ids:List<String>){
        // Null data, null tickets or an unknown id all give -1, so that id is skipped.
        ids.forEach { id ->
            val index = data?.tickets?.indexOfFirst {
                it.id==id
            } ?: -1
            if (index != -1) {
                // The ticket at index 0 is adapter position 3. The payload string is passed along
                // with the change notice.
                notifyItemChanged(index+3,"refresh_lock")
            }
        }
    }

    fun refreshUnlock(ids:List<String>){
        // This uses the same id lookup as refreshLock, with a different payload.
        ids.forEach { id ->
            val index = data?.tickets?.indexOfFirst {
                it.id==id
            } ?: -1
            if (index != -1) {
                notifyItemChanged(index +3,"refresh_unlock")
            }
        }
    }

    fun refreshAndReset(){
        // itemCount is 0 when data or its tickets are null, so nothing is notified then.
        if (itemCount>0){
            notifyItemRangeChanged(3, data?.tickets?.size?:0)
        }
    }

    /**
     * For example, 2 tickets give 5 rows. Null data or tickets give 0, which hides the header rows
     * too.
     */
    override fun getItemCount(): Int = data?.tickets?.size?.plus(3) ?: 0

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> R.layout.pps_sdk_row_event_detail_top
        1 -> R.layout.pps_sdk_row_event_detail_description
        2 -> R.layout.pps_sdk_row_event_detail_section_name
        else -> R.layout.pps_sdk_row_event_detail_ticket
    }

    /**
     * The view type equals the layout id, but ticket rows inflate the combo ticket layout, not the
     * event detail ticket layout their type names.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context).let { inflater ->
            when(viewType){
                R.layout.pps_sdk_row_event_detail_top -> TopViewHolder(inflater.inflate(R.layout.pps_sdk_row_event_detail_top,parent,false))
                R.layout.pps_sdk_row_event_detail_description -> DescriptionViewHolder(inflater.inflate(R.layout.pps_sdk_row_event_detail_description,parent,false))
                R.layout.pps_sdk_row_event_detail_section_name -> SectionNameViewHolder(inflater.inflate(R.layout.pps_sdk_row_event_detail_section_name,parent,false))
                else -> TicketViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pps_sdk_row_combo_detail_ticket,parent,false),onItemClick,onSelectTime)
            }
        }

    /**
     * Section name holders get no bind call here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TopViewHolder){
            holder.bind(data)
        }
        if (holder is DescriptionViewHolder){
            holder.bind(data)
        }
        if (holder is TicketViewHolder){
            holder.bind(data?.tickets?.get(position-3))
        }
    }
}
