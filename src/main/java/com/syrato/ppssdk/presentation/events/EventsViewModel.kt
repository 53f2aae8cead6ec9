/*
 * Holds the events screen's state: a map from month key to events, and a list of events for the
 * chosen day or month, both exposed as read-only LiveData. filterByDay and changeMonth each post a
 * new list. changeMonth reads the current map, so it posts an empty list until the map holds that
 * month's key.
 */
package com.syrato.ppssdk.presentation.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.models.third_party.EventModel
import com.syrato.ppssdk.network.events.ThirdPartyRepository
import com.syrato.ppssdk.utils.DateFormats
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import com.syrato.ppssdk.views.calendar.Day
import kotlinx.coroutines.Dispatchers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class EventsViewModel : BaseViewModel() {

    private val _repository = ThirdPartyRepository()

    private val _eventMap = MutableLiveData<Map<String, List<EventModel>>>()
    private val _eventList = MutableLiveData<List<EventModel>>()
    internal val eventList: LiveData<List<EventModel>> = liveData(Dispatchers.IO) {
    }

    /**
     * Formatted with Locale.US so the key does not change with the device language, using the
     * device's time zone for today's month.
     */
    private var currentMonth = SimpleDateFormat(DateFormats.MONTH_KEY, Locale.US).apply {
        timeZone = TimeZone.getDefault()
    }.format(Date())

    internal val eventMap: LiveData<Map<String, List<EventModel>>> = _eventMap

    internal fun filterByDay(day: Day) {
        // A day with null events posts an empty list, so observers never receive null.
        _eventList.postValue(day.events ?: emptyList())
    }

    internal fun changeMonth(monthKey: String) {
        currentMonth = monthKey
        // postValue allows calls from any thread; the value reaches observers later on the main
        // thread.
        _eventList.postValue(_eventMap.value?.get(monthKey) ?: emptyList())
    }
}
