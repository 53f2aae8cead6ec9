/*
 * Builds OrderViewModel from a held Bundle, so that a ViewModelProvider can create it with those
 * arguments.
 */
package com.syrato.ppssdk.utils.view_models.providers

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.order.detail.OrderViewModel

data class OrderViewModelProvider(private val args: Bundle) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds OrderViewModel from args.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // No key in args is read or checked before it is passed on.
        return OrderViewModel(args) as T
    }
}
