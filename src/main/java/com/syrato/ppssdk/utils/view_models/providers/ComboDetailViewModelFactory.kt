/*
 * Builds ComboDetailViewModel from a held Bundle, so that a ViewModelProvider can create it with
 * those arguments.
 */
package com.syrato.ppssdk.utils.view_models.providers

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.combo_detail.ComboDetailViewModel

/**
 * This factory hands the same Bundle instance to every ViewModel it creates.
 */
data class ComboDetailViewModelFactory(private val args: Bundle) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds ComboDetailViewModel from args.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ComboDetailViewModel(args) as T
    }
}
