/*
 * Supplies the refund confirmation view model, built from a fixed Bundle, to a ViewModelProvider.
 */
package com.syrato.ppssdk.utils.view_models.providers

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.refund.confirmation.RefundConfirmationViewModel

data class RefundConfirmationViewModelProvider(private val args: Bundle) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds RefundConfirmationViewModel from args.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Each view model built here is handed the one Bundle instance the factory holds.
        return RefundConfirmationViewModel(args) as T
    }
}
