/*
 * Builds a TimeSlotViewModel for one product id, so that a ViewModelProvider can create the view
 * model with its constructor argument.
 */
package com.syrato.ppssdk.presentation.select_time

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

data class TimeSlotViewModelFactory(private val productId: String) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds TimeSlotViewModel from productId.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TimeSlotViewModel(productId) as T
    }
}
