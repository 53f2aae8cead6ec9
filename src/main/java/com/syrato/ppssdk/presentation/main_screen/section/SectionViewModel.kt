/*
 * Loads one section on an IO coroutine when data first gets an active observer, and sends a
 * failure's message through the inherited mError. On success the section is posted into _sections,
 * and data then mirrors that LiveData through emitSource.
 */
package com.syrato.ppssdk.presentation.main_screen.section

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.models.main.MainSection
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers

internal class SectionViewModel(
    sectionId: String
) : BaseViewModel() {

    private val _ppsRepository = PPSRepository()

    private val _sections = MutableLiveData<MainSection>()
    internal val data: LiveData<MainSection> = liveData(Dispatchers.IO) {
        runCatching {
            _ppsRepository.loadSection(sectionId)
        }.onFailure {
            it.printStackTrace()
            mError.postValue(it.message)
        }.onSuccess {
            _sections.postValue(it)
            emitSource(_sections)
        }
    }
}
