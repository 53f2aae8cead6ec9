/*
 * Passes the summary screen's argument bundle to SummaryViewModel when a ViewModelProvider
 * requests a model.
 */
package com.syrato.ppssdk.presentation.payments.staff.summary

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Equality of this data class follows the bundle's identity, since Bundle does not override
 * equals.
 */
data class SummaryViewModelFactory(private val args: Bundle) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds SummaryViewModel from args.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SummaryViewModel(args) as T
    }
}
