/*
 * Shows one StripeLog as a list of key and value rows. The log is flattened once into ordered
 * string pairs, and each RecyclerView row inflates a two-text layout and shows one pair.
 */
package com.syrato.ppssdk.presentation.payments.staff.summary.eventDialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.stripe.StripeLog

internal class PaymentEventAdapter(private val inflater: LayoutInflater, private val log: StripeLog) : RecyclerView.Adapter<PaymentEventAdapter.PaymentEventViewHolder>() {

    /**
     * Built lazily on first access, so the log is read only once. Rows come in this order: event,
     * description, success when it is non-null, then params in their own iteration order.
     */
    private val mData: ArrayList<Pair<String, String>> by lazy {
        arrayListOf<Pair<String, String>>().apply {
            add("event" to log.title)
            add("description" to log.subtitle)
            log.success?.let { success ->
                add("success" to success.toString())
            }
            log.params.forEach { (key, value) ->
                if (value.isNotBlank()) {
                    add(key to value)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentEventViewHolder =
        inflater.inflate(R.layout.pps_sdk_row_dialog_event_details, parent, false).run {
            PaymentEventViewHolder(this)
        }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: PaymentEventViewHolder, position: Int) {
        holder.bind(mData[position])
    }

    class PaymentEventViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val keyView = view.findViewById<TextView>(R.id.key)
        private val valueView = view.findViewById<TextView>(R.id.value)

        fun bind(value: Pair<String, String>) {
            keyView.text = value.first
            valueView.text = value.second
        }
    }
}
