/*
 * Declares card-reader payment operations: setup, reader discovery, connection, payment and
 * cancellation, with results reported through callbacks.
 */
package com.syrato.ppssdk.utils.stripe

import android.content.Context

interface IStripeConnection {
    fun initialize(context: Context)
    fun cancel()
    fun connect(reader: IStripeReader, listener: ((Boolean) -> Unit)?)
    fun getReaderList(listener: (List<IStripeReader>) -> Unit)
    val isConnected: Boolean
    val readerNumber: String
    fun proceedPayment(total: Int, currency: String, listener: ((StripeLog) -> Unit)?)
    val requiredPermissionList: Array<String>

    companion object {
        fun get(): IStripeConnection {
            // Returns a new StripeConnection on every call; no instance is cached.
            return StripeConnection()
        }
    }
}
