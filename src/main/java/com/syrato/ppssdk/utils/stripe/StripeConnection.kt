/*
 * Implements IStripeConnection with no effect: every method returns immediately without calling
 * its listener.
 */
package com.syrato.ppssdk.utils.stripe

import android.content.Context

internal class StripeConnection : IStripeConnection {
    override fun initialize(context: Context) {
    }

    override fun cancel() {
    }

    override fun connect(reader: IStripeReader, listener: ((Boolean) -> Unit)?) {
    }

    override fun getReaderList(listener: (List<IStripeReader>) -> Unit) {
    }

    /**
     * Always reports as not connected, with an empty reader number and no required permissions.
     */
    override val isConnected: Boolean
        get() = false
    override val readerNumber: String
        get() = ""

    override fun proceedPayment(total: Int, currency: String, listener: ((StripeLog) -> Unit)?) {
    }

    override val requiredPermissionList: Array<String>
        get() = arrayOf()
}
