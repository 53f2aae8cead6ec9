/*
 * Fetches the SDK's currently selected location from PPSRepository and publishes it as LiveData.
 * Each refresh starts a coroutine in viewModelScope, so it is cancelled when the view model is
 * cleared. A failure goes to BaseViewModel.handleError and leaves the last location in place. A
 * success posts the fetched location.
 */
package com.syrato.ppssdk.presentation.locations.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.location.Location
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel

import kotlinx.coroutines.launch

internal class LocationDetailsViewModel : BaseViewModel() {
    private val _location = MutableLiveData<Location>()
    val location: LiveData<Location> = _location
    private val _repository = PPSRepository()

    fun refresh() {
        viewModelScope.launch {
            val result = runCatching {
                _repository.getPlaceDetail(PPSSDK.selectedLocationId)
            }
            result.exceptionOrNull()?.let { handleError(it) }
            if (result.isSuccess) {
                _location.postValue(result.getOrNull())
            }
        }
    }
}
