/*
 * Represents a bookable time slot for a picker list. Its label comes from the start date and start
 * time parsed as UTC and then shown in the device's default time zone. Slots are ordered by their
 * date field alone. Each label or comparison creates new SimpleDateFormat instances, so no
 * formatter is shared between calls.
 */
package com.syrato.ppssdk.models.time

import com.syrato.ppssdk.views.picker.PickerListItem
import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeSlot(
    override val id: String,
    val date: String,
    @Json(name = "start_time") val startTime: String,
    @Json(name = "end_time") val endTime: String,
    @Json(name = "start_date") val startDate: String,
    @Json(name = "end_date") val endDate: String,
    @Json(name = "capacity") val capacity: Int,
    @Json(name = "availability") val availability: Int
) : PickerListItem, Comparable<TimeSlot> {

    override val name: String get() {
        val dateTimeString = "$startDate $startTime"
        println(dateTimeString)

        val formatter =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone =
                    TimeZone.getTimeZone("UTC")
            }

        // A parse failure prints the stack trace and leaves the date part of the label empty, so
        // only the availability suffix remains.
        val date: Date? = try {
            formatter.parse(dateTimeString)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Availability is added as "(n left)" only when it is positive; zero or negative
        // availability adds nothing.
        return "${date?.let {
            SimpleDateFormat(
                "",
                Locale.US
            ).apply { timeZone = TimeZone.getDefault() }.format(it)
        } ?: ""} ${if (availability > 0) "($availability left)" else ""}"
    }

    override fun compareTo(other: TimeSlot): Int {
        val dateString = date
        val formatter =
            SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone =
                    TimeZone.getTimeZone("UTC")
            }
        val date = try {
            formatter.parse(dateString)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val otherDateString = other.date
        val otherDate = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(otherDateString)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // Only the day is compared. Slots with unparsable dates sort after parsable ones, and two
        // unparsable dates count as equal.
        return if (date != null && otherDate != null) {
            date.compareTo(otherDate)
        } else if (date != null) {
            -1
        } else if (otherDate != null) {
            1
        } else {
            0
        }
    }

    /**
     * Time slots carry no price, so the price label is always empty.
     */
    override val priceValue: String get() {
        return ""
    }
}
