package com.syrato.ppssdk.presentation.locations.list

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.location.Location
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.LocationPreferences
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlin.math.max

/**
 * ViewModel responsible for managing location list data and handling location selection.
 */
class LocationListViewModel : BaseViewModel() {

    // Repository for API interaction
    private val _repository = PPSRepository()
    /**
     * Captured when the ViewModel is created, so `resetSelection` can restore the selection this
     * screen started with.
     */
    private val selectedLocationId = PPSSDK.selectedLocationId
    private val selectedLocation = PPSSDK.selectedLocation

    /**
     * LiveData holding the list of available locations.
     *
     * This is fetched from the repository once the LiveData becomes active.
     */
    val locations: LiveData<Array<Location>> = liveData {
        // Runs when `locations` first becomes active; on failure nothing is emitted and the list
        // stays empty.
        runCatching { _repository.getPlaces() }
            .onSuccess { response -> emit(response.results) }
            .onFailure { error -> handleError(error) }
    }

    /**
     * Selects a new location and updates the PPSSDK selection.
     *
     * @param location The location to be selected.
     * @return A pair containing the index of the previously selected location
     *         and the index of the newly selected location for UI updates.
     */
    fun selectLocation(location: Location): Pair<Int, Int> {
        // Find the index of the previously selected location by comparing its ID
        val oldStore = locations.value?.indexOfFirst { it.id == PPSSDK.selectedLocationId } ?: 0
        // `indexOfFirst` gives -1 when no row matches, and the `?: 0` covers a list that has not
        // loaded yet; either way row 0 is refreshed instead.
        val oldIndex = max(oldStore, 0)

        // Find the index of the newly selected location by comparing the entire object
        val newStore = locations.value?.indexOf(location) ?: 0
        val newIndex = max(newStore, 0)

        // Update the PPSSDK with the new selection
        PPSSDK.selectedLocationId = location.id
        PPSSDK.selectedLocation = location

        return oldIndex to newIndex
    }

    fun resetSelection() {
        PPSSDK.selectedLocationId = selectedLocationId
        PPSSDK.selectedLocation = selectedLocation
    }

    fun saveLocation(activity: FragmentActivity?) {
        // Only the ID is stored, and nothing is saved when `activity` is null.
        activity?.let { LocationPreferences.saveLocation(it, PPSSDK.selectedLocationId) }
    }
}
