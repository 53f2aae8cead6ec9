// Stand-in for the Google Pay client library (play-services-wallet). Like a device without Google Pay,
// it is not ready and never pays, unless a test's own call sets the payment the sheet returns.
package com.google.android.gms.wallet

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PaymentsClient internal constructor() {

    /**
     * Ignores the request's JSON, unlike the library, which checks it against the device.
     */
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(paymentData != null)

    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> =
        paymentData?.let { Tasks.forResult(PaymentData(it)) } ?: Tasks.forException(ApiException(Status.RESULT_CANCELED))

    companion object {
        /** The payment data JSON the Google Pay sheet returns; null (not ready) unless a test sets it. */
        @JvmStatic
        var paymentData: String? = null
    }
}
