/*
 * Builds DeepLinkViewModel from a held Bundle, so that a ViewModelProvider can create it with
 * those arguments.
 */
package com.syrato.ppssdk.utils.view_models.providers

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.deeplink_list.DeepLinkViewModel

/**
 * Passes the Bundle on as it is. No key is read or checked here.
 */
data class DeepLinkViewModelFactory(private val args: Bundle) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds DeepLinkViewModel from args.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DeepLinkViewModel(args) as T
    }
}
