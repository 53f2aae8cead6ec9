/*
 * Holds the order read from the navigation arguments and the list of selected products as
 * observable state. updateList adds or removes one product through the addItem and removeItem
 * extensions on the mutable LiveData.
 */
package com.syrato.ppssdk.presentation.refund.select_products

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrato.ppssdk.extensions.addItem
import com.syrato.ppssdk.extensions.removeItem
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.utils.view_models.BaseViewModel

class SelectProductsViewModel(bundle: Bundle) :
    BaseViewModel() {
    internal val order: Order = SelectProductsFragmentArgs.fromBundle(bundle).order

    /**
     * Starts empty, so nothing is selected when the screen first opens.
     */
    private val _selectedProducts = MutableLiveData<List<PurchaseProduct>>(ArrayList())
    /**
     * Read-only view for observers; only updateList changes the selection.
     */
    internal val selectedProducts: LiveData<List<PurchaseProduct>> = _selectedProducts

    internal fun updateList(product: PurchaseProduct, isSelected: Boolean) {
        if (isSelected) {
            _selectedProducts.addItem(product)
        } else {
            _selectedProducts.removeItem(product)
        }
    }
}
