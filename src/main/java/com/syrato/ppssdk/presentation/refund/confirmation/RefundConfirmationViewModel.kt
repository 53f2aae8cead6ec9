/*
 * Holds the data for one refund claim, read from the fragment arguments at construction. It sends
 * that claim to the repository when the fragment first observes result. A success is emitted as
 * true on the main thread, while a failure goes to the base class handleError, also on the main
 * thread.
 */
package com.syrato.ppssdk.presentation.refund.confirmation

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefundConfirmationViewModel(bundle: Bundle):
    BaseViewModel() {

    private val _repository: PPSRepository = PPSRepository()
    private val _order: Order
    private val _note: String
    private val _amount: String
    private val _selectedItems: Array<PurchaseProduct>

    init {
        val args = RefundConfirmationFragmentArgs.fromBundle(bundle)
        _order = args.order
        _note = args.note
        _amount = args.amount
        _selectedItems = args.selectedProducts
    }

    // Sends the refund claim once observed; emits true on success, otherwise the error is handled by the base model
    internal val result: LiveData<Boolean> = liveData(Dispatchers.IO) {
        // Each selected product's id is sent as a string, e.g. 42 becomes "42".
        val selectedItemsId = _selectedItems.map { it._id.toString() }
        // runCatching turns an exception thrown by the call into the onFailure branch instead of
        // ending the coroutine with it.
        kotlin.runCatching {
            _repository.confirmRefund(_order.identifier, _amount, _note, selectedItemsId)
        }.onSuccess {
            withContext(Dispatchers.Main) {
                emit(true)
            }
        }.onFailure {
            withContext(Dispatchers.Main) {
                handleError(it)
            }
        }
    }
}
