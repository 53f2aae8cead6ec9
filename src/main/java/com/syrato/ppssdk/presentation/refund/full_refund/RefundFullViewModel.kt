/*
 * Holds the order passed in navigation arguments and publishes its formatted total and product
 * names as LiveData. validate accepts a refund reason and hands the order, the reason and all of
 * its products to the caller.
 */
package com.syrato.ppssdk.presentation.refund.full_refund

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.utils.PriceHelper
import com.syrato.ppssdk.utils.view_models.BaseViewModel

internal class RefundFullViewModel(bundle: Bundle) : BaseViewModel() {

    private val order: Order =
        RefundFullFragmentArgs.fromBundle(bundle).order

    internal val amount: LiveData<String> = liveData {
        // Runs once when first observed, and products of 3.5 and 1.5 give "5.0" before formatting.
        val amount = order.purchaseProducts.map { it.finalAmount.toDouble() }.sum().toString()
        emit(PriceHelper.formatPrice(amount, false))
    }

    internal val items: LiveData<String> = liveData {
        emit(order.purchaseProducts.joinToString { it.name })
    }

    /**
     * Blank notes post an error and return false, and otherwise the callback runs synchronously
     * before true is returned.
     */
    internal fun validate(notes: String, callback: (Order, String, Array<PurchaseProduct>) -> Unit): Boolean {
        val isValid = notes.isNotBlank()

        if (!isValid) {
            mError.postValue("Refunds reason can't be empty")
        } else {
            callback.invoke(order, notes, prepareSelectedItems())
        }
        return isValid
    }

    private fun prepareSelectedItems() =
        order.purchaseProducts
}
