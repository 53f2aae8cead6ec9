/*
 * Holds the order being shown and which of its QR-code tickets is selected, read once from a
 * bundle. The init posts the order with the product's index, and a starting index of at least 0.
 * The dialog then reports page changes back through changeIndex.
 */
package com.syrato.ppssdk.presentation.order.ticket

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.utils.view_models.BaseViewModel

import kotlin.math.max

internal class TicketRootViewModel(bundle: Bundle) : BaseViewModel() {

    //------------------------------------------------------------------------//
    //---------- REGION: MEMBERS
    //------------------------------------------------------------------------//

    private val _data = MutableLiveData<Pair<Order, Int>>()
    private val _currentIndex = MutableLiveData<Int>()

    //------------------------------------------------------------------------//
    //---------- REGION: GETTERS
    //------------------------------------------------------------------------//

    internal val data: LiveData<Pair<Order, Int>> = _data
    internal val currentIndex: LiveData<Int> = _currentIndex

    /**
     * Counts only products with a non-blank QR code, matching the pager's pages. It gives 0 until
     * the posted data has been delivered.
     */
    internal val size
        get() = _data.value?.let { it.first.purchaseProducts.filter { !it.qrCode.isNullOrBlank() }.size }?: 0

    //------------------------------------------------------------------------//
    //---------- REGION: METHODS
    //------------------------------------------------------------------------//

    init {
        val order = bundle.getParcelable<Order>("order") ?: throw IllegalArgumentException("Missing order data")
        // Without a product the first purchase product is used, and an empty product list throws
        // here. That product may lack a QR code, so indexOf can return -1, which currentIndex
        // clamps to 0.
        val product = bundle.getParcelable<PurchaseProduct>("product") ?: order.purchaseProducts[0]
        val index = order.purchaseProducts.filter { !it.qrCode.isNullOrBlank() }.indexOf(product)
        _data.postValue(order to index)
        _currentIndex.postValue(max(index, 0))
    }

    internal fun changeIndex(position: Int){
        if(_currentIndex.value != position)_currentIndex.postValue(position)
    }
}
