/*
 * Loads the available time slots for one product, groups them into one picker entry per date, and
 * finds the entry and slot nearest to the current moment. The timeSlots LiveData fetches from the
 * repository when it is first observed. It builds the grouped array, keeps it in items and
 * forwards it through _timeSlots, while failures go to handleError. findClosestTime reads that
 * same items array, so it returns (null, 0) until loading has succeeded, and its in-place sorting
 * also reorders the array observers already hold.
 */
package com.syrato.ppssdk.presentation.select_time

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.models.time.PickerModel
import com.syrato.ppssdk.models.time.TimeSlot
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.DateFormats
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import com.syrato.ppssdk.views.picker.PickerListItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TimeSlotViewModel(private val productId: String) : BaseViewModel() {

    internal var selectedItem: PickerListItem? = null

    private val _repository: PPSRepository =
        PPSRepository()

    private val _timeSlots: MutableLiveData<Array<PickerModel>> = MutableLiveData(arrayOf())
    /**
     * Grouped days from the last successful load, shared with findClosestTime.
     */
    private var items: Array<PickerModel> = arrayOf()

    internal val timeSlots: LiveData<Array<PickerModel>> = liveData {
        runCatching {
            _repository.loadAvailableTime(productId)
        }.onSuccess { timeSlots ->
            val map: LinkedHashMap<String, MutableList<PickerListItem>> = linkedMapOf()
            // The linked map keeps dates in order of first appearance: slots dated A, B, A yield A
            // holding the first and third slot, then B holding the second.
            timeSlots.forEach { timeSlot ->
                map.getOrPut(timeSlot.date) { mutableListOf() }.add(timeSlot)
            }
            val listItems = arrayListOf<PickerModel>()
            map.forEach { (date, times) ->
                listItems.add(PickerModel(date, date, times.toTypedArray()))
            }
            items = listItems.toTypedArray()

            // The source is attached before posting so the posted array reaches observers of
            // timeSlots.
            emitSource(_timeSlots)
            _timeSlots.postValue(items)
        }.onFailure {
            handleError(it)
        }
    }

    /**
     * Returns the first day that is today or later in the local zone, falling back to the first
     * day, and the index of the first slot starting at or after the current local time of day.
     */
    internal fun findClosestTime(): Pair<PickerModel?, Int> {
        if (items.isEmpty()) {
            return Pair(null, 0)
        }

        val systemCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val systemDate = systemCalendar.time

        // Sorting happens in place, on the same array that was posted to _timeSlots.
        items.sort()
        items.forEach {
            it.times?.sort()
        }


        val indexDay = items.indexOfFirst {
            val date = try {
                SimpleDateFormat(DateFormats.TIME_SLOT_DATE, Locale.US)
                    .apply { timeZone = TimeZone.getDefault() }
                    .parse(it.date)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // A day matches when it has the same year and day of year as now in the default zone,
            // or when its parsed start lies after now; an unparseable date never matches.
            systemDate != null && (
                    if (date != null) {
                        val nowCalendar = Calendar.getInstance().apply { timeInMillis = systemDate.time }
                        val dayCalendar = Calendar.getInstance().apply { timeInMillis = date.time }
                        nowCalendar.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR) &&
                                nowCalendar.get(Calendar.DAY_OF_YEAR) == dayCalendar.get(Calendar.DAY_OF_YEAR)
                    } else {
                        false
                    } || date != null && date.after(systemDate))
        }

        // indexDay is -1 when no day matches, so the first day is used.
        val timeSlot = items.getOrNull(if (indexDay >= 0) indexDay else 0) ?: items[0]

        val timeSlotIndex = timeSlot.times?.indexOfFirst {
            // Only TimeSlot entries carry a start time; other entries never match.
            val dateTime = if (it is TimeSlot) {
                try {
                    SimpleDateFormat(DateFormats.TIME_SLOT_TIME, Locale.US)
                        .apply { timeZone = TimeZone.getDefault() }
                        .parse(it.startTime)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            dateTime != null && (
                    if (systemDate == null) {
                        false
                    } else {
                        val dateDbCalendar = Calendar.getInstance().apply { time = dateTime }
                        val dateSystemCalendar = Calendar.getInstance().apply { time = systemDate }

                        // Same fixed day on both, so only the time of day is compared
                        dateDbCalendar.set(2020, 1, 1)
                        dateSystemCalendar.set(2020, 1, 1)

                        // Equal hour and minute also match, so a slot at 14:30 is picked at
                        // 14:30:20 even though its parsed time is earlier.
                        dateDbCalendar.after(dateSystemCalendar) ||
                                dateDbCalendar.get(Calendar.HOUR_OF_DAY) == dateSystemCalendar.get(
                            Calendar.HOUR_OF_DAY
                        ) &&
                                dateDbCalendar.get(Calendar.MINUTE) == dateSystemCalendar.get(Calendar.MINUTE)
                    }
                    )
        }

        // 0 when times is null or when no slot of that day starts later than now (a later day).
        return Pair(timeSlot, (timeSlotIndex ?: 0).coerceAtLeast(0))
    }
}
