/*
 * Dialog listing the details of one StripeLog. onCreate sets its layout, wires the back button to
 * dismiss, and hands the log to a PaymentEventAdapter on its recycler.
 */
package com.syrato.ppssdk.presentation.payments.staff.summary.eventDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.stripe.StripeLog

internal class PaymentEventDetailsDialog(context: Context, private val log: StripeLog) : Dialog(context, R.style.SelectTimeDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pps_sdk_dialog_event_details)
        // The safe-call lookups mean a layout lacking either view just skips that wiring instead
        // of crashing.
        findViewById<AppCompatImageView?>(R.id.back_button)?.run {
            setOnClickListener {
                dismiss()
            }
        }

        findViewById<RecyclerView?>(R.id.event_recycler)?.run {
            adapter = PaymentEventAdapter(layoutInflater, log)
        }
    }
}
