/*
 * Shows a fixed list of time slots and updates single rows when slots are locked or unlocked.
 * refreshLock and refreshUnlock find each id's position in data and notify that row with a string
 * payload. The payload-aware onBindViewHolder then calls lock or unlock on the holder instead of
 * rebinding the whole row.
 */
package com.syrato.ppssdk.presentation.product_detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.tickets.TimeSlotModel
import com.syrato.ppssdk.presentation.product_detail.view_holders.TimeSlotViewHolder

internal class TimeSlotAdapter(private val data: List<TimeSlotModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pps_sdk_row_time_slot, parent, false)

        return TimeSlotViewHolder(view)
    }

    /**
     * Full bind; holders of any other type are left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TimeSlotViewHolder) {
            holder.bind(data[position])
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when {
            // The lock payload is checked first, so a row that gets both payloads in one pass is
            // locked. With no matching payload, super falls back to the full bind above.
            holder is TimeSlotViewHolder && payloads.contains("refresh_lock") -> holder.lock()
            holder is TimeSlotViewHolder && payloads.contains("refresh_unlock") -> holder.unlock()
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    fun refreshLock(ids: List<String>) {
        ids.forEach {
            // Only the first slot with a matching id is notified. An id not in data gives -1,
            // which equals NO_POSITION, and is skipped. For example, ids ["b"] against slot ids
            // ["a","b"] notifies index 1.
            val index = data.indexOfFirst { item -> item.timeSlotId == it }

            if (index != RecyclerView.NO_POSITION) {
                notifyItemChanged(index, "refresh_lock")
            }
        }
    }

    fun refreshUnlock(ids: List<String>) {
        ids.forEach {
            // Same lookup as refreshLock, but sends the unlock payload.
            val index = data.indexOfFirst { item -> item.timeSlotId == it }

            if (index != RecyclerView.NO_POSITION) {
                notifyItemChanged(index, "refresh_unlock")
            }
        }
    }
}
