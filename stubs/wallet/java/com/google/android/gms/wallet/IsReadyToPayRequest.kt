// Stand-in for the Google Pay client library (play-services-wallet): a request as its JSON.
package com.google.android.gms.wallet

class IsReadyToPayRequest private constructor(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = IsReadyToPayRequest(json)
    }
}
