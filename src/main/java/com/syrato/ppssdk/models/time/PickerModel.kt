/*
 * Models a dated picker list item read from JSON: an id, a yyyy-MM-dd date string and optional
 * nested time items. Both the display name and the ordering parse the date again in UTC on every
 * call, so nothing is cached. A date that fails to parse gives a blank name and sorts after
 * parsable dates. Equality and hashing use only the id, while ordering uses only the date.
 */
package com.syrato.ppssdk.models.time

import com.syrato.ppssdk.views.picker.PickerListItem
import com.squareup.moshi.JsonClass
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@JsonClass(generateAdapter = true)
data class PickerModel(
    override val id: String,
    val date: String,
    val times: Array<PickerListItem>?
) : PickerListItem, Comparable<PickerModel> {
    /**
     * There is no price for a dated entry, so this is always an empty string.
     */
    override val priceValue: String
        get() = ""

    /**
     * Reads date as a UTC calendar day and formats it in UTC too, so every zone shows the same
     * day. Returns blank when date does not parse.
     */
    override val name: String get() {
        var dt : Date? = null
        try {
            val utcDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val utcTimeZone: TimeZone = TimeZone.getTimeZone("UTC")
            utcDateFormat.timeZone = utcTimeZone
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over into a
            // later day instead of throwing.
            dt = utcDateFormat.parse(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (dt != null) {
            // Locale.US keeps the month as an English abbreviation whatever the device locale is.
            val shortInputDateFormat = SimpleDateFormat("dd MMM, yyyy",Locale.US)
            shortInputDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val convDate = shortInputDateFormat.format(dt)
            if (convDate != null)
                return convDate
        }
        return ""
    }

    /**
     * Orders by parsed calendar day. Each side is parsed independently, and a failed parse leaves
     * that side null instead of throwing.
     */
    override fun compareTo(other: PickerModel): Int {
        val dateFrom = this.date
        var dateFromObject: Date? = null
        try {
            val utcDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val utcTimeZone = TimeZone.getTimeZone("UTC")
            utcDateFormat.timeZone = utcTimeZone
            dateFromObject = utcDateFormat.parse(dateFrom)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val dateTo = other.date
        var dateToObject: Date? = null
        try {
            val utcDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val utcTimeZone = TimeZone.getTimeZone("UTC")
            utcDateFormat.timeZone = utcTimeZone
            dateToObject = utcDateFormat.parse(dateTo)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Parsable dates sort before unparsable ones, and two unparsable dates compare as 0. For
        // example, with only this date parsed the result is -1, so this item comes first.
        if (dateFromObject != null && dateToObject != null) {
            return dateFromObject.compareTo(dateToObject)
        } else if (dateFromObject != null) {
            return -1
        } else if (dateToObject != null) {
            return 1
        } else {
            return 0
        }
    }

    /**
     * Only the id decides equality, so two models with the same id but different dates or times
     * are equal, and hashCode agrees with that.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PickerModel

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
