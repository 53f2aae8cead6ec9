/*
 * Unpacks the ticket detail screen's navigation arguments into an order and a purchased product,
 * which the screen observes as LiveData.
 */
package com.syrato.ppssdk.presentation.order.ticket.item

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.utils.view_models.BaseViewModel

internal class TicketDetailViewModel(
    bundle: Bundle
) : BaseViewModel() {

    private val _order = MutableLiveData<Order>()

    private val _product = MutableLiveData<PurchaseProduct>()

    internal val order: LiveData<Order> = _order
    internal val product: MutableLiveData<PurchaseProduct> = _product

    init {
        val args = TicketDetailFragmentArgs.fromBundle(bundle)
        // postValue hands each value to the main thread, so observers receive it on a later
        // main-loop pass, not during construction.
        _order.postValue(args.order)
        _product.postValue(args.product)
    }

}
