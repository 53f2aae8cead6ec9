/*
 * Lists EventModel rows in a RecyclerView using a single cell layout. Setting data replaces the
 * whole list and redraws every row. The two callbacks are handed to each holder, which calls them
 * on taps.
 */
package com.syrato.ppssdk.presentation.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.third_party.EventModel

internal class EventsAdapter(
    private val onItemClick: (EventModel) -> Unit,
    private val onQuantityChangeClick: (EventModel) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<EventModel>? = null
        set(value) {
            field = value
            // Every row is rebound, with no per-item diffing; a null list shows zero rows.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.pps_sdk_cell_event_multiple_events, parent, false)
        return EventViewHolder(view, onItemClick, onQuantityChangeClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EventViewHolder) {
            // The position is in range because the count comes from the same list.
            holder.bind(data?.get(position))
        }
    }
}
