// Stand-in for the Google Pay client library (play-services-wallet): the environments TicketConfig picks from.
package com.google.android.gms.wallet

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
}
