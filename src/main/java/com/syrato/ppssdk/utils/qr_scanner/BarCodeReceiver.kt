/*
 * Broadcast receiver that forwards a scanned code string to an optional listener.
 */
package com.syrato.ppssdk.utils.qr_scanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class BarCodeReceiver : BroadcastReceiver()  {
    var listener: ((String) -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent or extra is passed on as an empty string; with no listener set, the
        // broadcast is dropped.
        listener?.invoke(intent?.getStringExtra(QR_EXTRA) ?: "")
    }

    companion object {
        internal const val QR_ACTION = "android.intent.ACTION_DECODE_DATA"
        internal const val QR_EXTRA = "barcode_string"
    }
}
