/*
 * Holds the reader list and the connection outcome for the terminal selection screen. The list
 * starts empty and is replaced from the reader list callback. connect turns the connection's
 * boolean result into either the caller's success callback or an error message posted to mError,
 * which is inherited from BaseViewModel.
 */
package com.syrato.ppssdk.presentation.payments.staff.terminal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.utils.stripe.IStripeReader
import com.syrato.ppssdk.utils.view_models.BaseViewModel

class SelectTerminalViewModel : BaseViewModel() {
    private val _readerList: MutableLiveData<List<IStripeReader>> = MutableLiveData(emptyList())
    internal val readerList: LiveData<List<IStripeReader>> = _readerList

    internal fun listenToReaders() {
        PPSSDK.stripeConnection.getReaderList {
            // postValue accepts calls from any thread, and if several posts arrive before the main
            // thread runs, only the latest list is delivered.
            _readerList.postValue(it)
        }
    }

    internal fun connect(reader: IStripeReader, onSuccess: () -> Unit) {
        PPSSDK.stripeConnection.connect(reader) {
            if (it)
                // onSuccess runs on whatever thread delivers the result, so callers must switch
                // threads themselves before touching views.
                onSuccess()
            else
                mError.postValue("Cannot connect to Stripe terminal")
        }
    }
}
