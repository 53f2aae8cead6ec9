// Stand-in for the Google Pay client library (play-services-wallet): the sheet's result, carried as
// JSON in the result intent.
package com.google.android.gms.wallet

import android.content.Intent

class PaymentData internal constructor(private val json: String) {

    fun toJson() = json

    companion object {
        internal const val EXTRA = "com.google.android.gms.wallet.PaymentData"

        @JvmStatic
        fun getFromIntent(intent: Intent): PaymentData? = intent.getStringExtra(EXTRA)?.let { PaymentData(it) }
    }
}
