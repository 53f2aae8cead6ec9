/*
 * Shows StripeLog entries in a RecyclerView, one title per row, coloured by the entry's success
 * flag. refresh replaces the whole backing list and rebinds every row. Each holder stores its
 * current log as a view tag, so the single click listener set in init hands the right entry to
 * itemClickListener after the row is recycled.
 */
package com.syrato.ppssdk.presentation.payments.staff.summary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.stripe.StripeLog

/**
 * itemClickListener may be null; rows still bind, but taps do nothing.
 */
internal class SummaryAdapter constructor(private val inflater: LayoutInflater, private val itemClickListener: ((StripeLog) -> Unit)?) : RecyclerView.Adapter<SummaryAdapter.LogViewHolder>() {

    private val mList: MutableList<StripeLog> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder = LogViewHolder(inflater.inflate(R.layout.pps_sdk_cell_log, parent, false), itemClickListener)

    override fun getItemCount(): Int = mList.size
    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    //---------------------------------------------------------
    // region Refresh
    fun refresh(list: List<StripeLog>) {
        // The entries are copied into mList, so later changes to the caller's list are not seen
        // until refresh is called again.
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }
    // endregion

    //---------------------------------------------------------
    // region Log VIew Holder
    class LogViewHolder(view: View, clickListener: ((StripeLog) -> Unit)?) : RecyclerView.ViewHolder(view) {

        private val title: TextView = itemView.findViewById(R.id.title)
        init {
            // The listener is registered once per holder. The tag is read on each tap, instead of
            // a captured value, because bind changes which log this view shows.
            itemView.setOnClickListener {
                (it.getTag(R.id.recycler_item_tag) as? StripeLog)?.let { log -> clickListener?.invoke(log) }
            }
        }

        fun bind(log: StripeLog) {
            // Each of the three success states maps to its own fixed colour value, so null gets a
            // colour distinct from both true and false.
            val color = when (log.success) {
                true -> 0xff00ff00.toInt()
                false -> 0xffff0000.toInt()
                null -> 0xff000000.toInt()
            }
            title.setTextColor(color)
            title.text = log.title
            itemView.setTag(R.id.recycler_item_tag, log)
        }
    }
    // endregion
}
