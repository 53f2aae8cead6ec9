/*
 * Supplies the full refund view model, built from a fixed Bundle, to a ViewModelProvider.
 */
package com.syrato.ppssdk.utils.view_models.providers

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.refund.full_refund.RefundFullViewModel

data class RefundFullViewModelProvider(private val args: Bundle) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds RefundFullViewModel from args.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every view model this factory builds receives the same Bundle instance it was given.
        return RefundFullViewModel(args) as T
    }
}
