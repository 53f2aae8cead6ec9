// Stand-in for the Google Pay client library (play-services-wallet), which no registry here serves:
// only the members config.TicketConfig calls, our own code.
package com.google.android.gms.wallet

import android.content.Context

object Wallet {

    @JvmStatic
    fun getPaymentsClient(context: Context, options: WalletOptions) = PaymentsClient()

    class WalletOptions private constructor() {
        class Builder {
            /**
             * Drops the environment, which the library's client uses.
             */
            fun setEnvironment(environment: Int) = this

            fun build() = WalletOptions()
        }
    }
}
