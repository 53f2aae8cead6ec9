/*
 * Lists card readers as rows showing a serial number and a select button, and passes the tapped
 * reader to an optional callback. refresh replaces the whole list and redraws every row. Each
 * holder sets its click listener once, and bind stores the current reader in the button's tag, so
 * a recycled row reports the reader it now shows.
 */
package com.syrato.ppssdk.presentation.payments.staff.terminal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.stripe.IStripeReader

internal class SelectTerminalAdapter(private val inflater: LayoutInflater, private val itemClickListener: ((IStripeReader) -> Unit)?) : RecyclerView.Adapter<SelectTerminalAdapter.TerminalViewHolder>() {

    private val mList: ArrayList<IStripeReader> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TerminalViewHolder =
        inflater.inflate(R.layout.pps_sdk_cell_terminal, parent, false).run {
            TerminalViewHolder(this, itemClickListener)
        }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: TerminalViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    /**
     * The readers are copied into mList, so later changes to the caller's list do not reach the
     * rows until refresh runs again.
     */
    fun refresh(list: List<IStripeReader>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    class TerminalViewHolder(view: View, clickListener: ((IStripeReader) -> Unit)?) : RecyclerView.ViewHolder(view) {

        private val deviceId = itemView.findViewById<TextView>(R.id.device_id)
        private val selectBtn = itemView.findViewById<TextView>(R.id.select_btn)

        init {
            // If the tag is missing or is not a reader, or no callback was given, the tap does
            // nothing.
            selectBtn.setOnClickListener { v ->
                (v.getTag(R.id.recycler_item_tag) as? IStripeReader)?.let {
                    clickListener?.invoke(it)
                }
            }
            val mainColor = PPSSDK.brand.mainColor
            selectBtn?.setTextColor(mainColor)
        }

        fun bind(reader: IStripeReader) {
            deviceId.text = reader.serialNumber
            selectBtn.setTag(R.id.recycler_item_tag, reader)
        }
    }
}
