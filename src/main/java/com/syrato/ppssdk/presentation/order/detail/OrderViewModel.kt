/*
 * Fetches one order's details from PPSRepository on the IO dispatcher and publishes them through
 * detail. orderId is read once from the navigation bundle, and refresh reloads into _detail, which
 * detail follows only after its first successful load.
 */
package com.syrato.ppssdk.presentation.order.detail

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrderViewModel(bundle: Bundle) : BaseViewModel() {

    private val _repository = PPSRepository()

    private val _detail = MutableLiveData<Order>()
    /**
     * The block runs when detail first gains an active observer, which is after init has set
     * orderId.
     */
    internal val detail: LiveData<Order> = liveData(Dispatchers.IO) {
        runCatching { _repository.loadOrderDetails(orderId) }
            .onSuccess {
                emitSource(_detail)
                _detail.postValue(it)
            }.onFailure { handleError(it) }
    }

    private val orderId: String

    init {
        val args = OrderDetailsFragmentArgs.fromBundle(bundle)

        // A missing orderId falls back to the passed order's identifier, then to an empty string.
        orderId = args.orderId ?: args.order?.identifier.orEmpty()
    }

    internal fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { _repository.loadOrderDetails(orderId) }
                .onSuccess { _detail.postValue(it) }
                .onFailure { handleError(it) }
        }
    }
}
