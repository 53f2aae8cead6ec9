/*
 * Builds ProductDetailViewModel for one event id, so that a ViewModelProvider can create it with
 * that argument.
 */
package com.syrato.ppssdk.utils.view_models.providers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.product_detail.ProductDetailViewModel

data class EventDetailViewModelFactory(private val eventId: String) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds ProductDetailViewModel from eventId.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The id reaches ProductDetailViewModel without any check here.
        return ProductDetailViewModel(eventId) as T
    }
}
