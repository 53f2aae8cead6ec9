/*
 * Builds a DonationViewModel from the given Bundle for any requested class and returns it cast to
 * the requested type T.
 */
package com.syrato.ppssdk.utils.view_models.providers

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.donnation.DonationViewModel

data class DonateViewModelFactory(private val args: Bundle) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DonationViewModel(args) as T
    }
}
