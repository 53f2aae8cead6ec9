/*
 * Supplies the refund product selection view model, built from a fixed Bundle, to a
 * ViewModelProvider.
 */
package com.syrato.ppssdk.utils.view_models.providers

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.refund.select_products.SelectProductsViewModel

data class SelectProductViewModelProvider(private val args: Bundle) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds SelectProductsViewModel from args.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every view model this factory builds receives the same Bundle instance it was given.
        return SelectProductsViewModel(args) as T
    }
}
