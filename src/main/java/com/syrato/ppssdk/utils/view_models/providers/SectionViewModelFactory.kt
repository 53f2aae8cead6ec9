/*
 * Supplies the section view model for one section id to a ViewModelProvider.
 */
package com.syrato.ppssdk.utils.view_models.providers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrato.ppssdk.presentation.main_screen.section.SectionViewModel

data class SectionViewModelFactory(private val sectionId: String) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds SectionViewModel from sectionId.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The id is the only input, and as a data class two factories with equal ids are equal.
        return SectionViewModel(sectionId) as T
    }
}
