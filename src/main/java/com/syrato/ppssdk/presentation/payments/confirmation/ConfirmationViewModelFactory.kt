/*
 * Hands a screen's argument bundle to the ConfirmationViewModel constructor when a
 * ViewModelProvider asks for the model.
 */
package com.syrato.ppssdk.presentation.payments.confirmation

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * As a data class, its equality rests on the bundle, and Bundle compares by identity.
 */
data class ConfirmationViewModelFactory(private val args: Bundle) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds ConfirmationViewModel from args.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ConfirmationViewModel(args) as T
    }
}
