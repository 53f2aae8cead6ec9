/*
 * Helpers that compare, format and parse dates and split hour-minute strings. Comparisons use
 * calendars in the device's default time zone, and a null on either side always gives false. The
 * 24-hour and 12-hour converters both read their input through timeToPair, which returns (0, 0)
 * when the string can't be read. Each formatting or parsing call builds its own SimpleDateFormat.
 */
package com.syrato.ppssdk.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Compares YEAR and DAY_OF_YEAR in the default zone, so the answer depends on the device zone:
 * 23:30 and 00:10 of the next day give false.
 */
fun Date?.theSameDayAs(date: Date?): Boolean {
    return if (this != null && date != null) {
        val dateCalendar = Calendar.getInstance()
        val thisCalendar = Calendar.getInstance()

        dateCalendar.timeInMillis = date.time
        thisCalendar.timeInMillis = this.time

        dateCalendar.get(Calendar.YEAR) == thisCalendar.get(Calendar.YEAR)
                && dateCalendar.get(Calendar.DAY_OF_YEAR) == thisCalendar.get(Calendar.DAY_OF_YEAR)
    } else
        false
}

/**
 * after() is strict, so the same-day check lets an earlier time on the same day count: this at
 * 09:00 and date at 17:00 on one day give true.
 */
fun Date?.afterOrTheSameDay(date: Date?): Boolean {
    return if (this != null && date != null)
        (date.theSameDayAs(this) || this.after(date))
    else
        false
}

fun Date?.afterOrTheSameHours(date: Date?): Boolean {
    return if (this != null && date != null) {
        val c = Calendar.getInstance()
        val currentTimeCal = Calendar.getInstance()

        c.time = date
        currentTimeCal.time = this

        // Both calendars move to the same date (month index 1 is February), so only the time of
        // day is compared.
        c.set(2020, 1, 1)
        currentTimeCal.set(2020, 1, 1)

        // after() also weighs seconds and millis, so the hour-and-minute match makes 10:15:30
        // against 10:15:45 count as true.
        return currentTimeCal.after(c) || (currentTimeCal.get(Calendar.HOUR_OF_DAY) == c.get(Calendar.HOUR_OF_DAY)
                && currentTimeCal.get(Calendar.MINUTE) == c.get(Calendar.MINUTE))
    } else
        false
}

/**
 * Defaults to US locale and the device's zone.
 */
fun Date.displayDateWith(pattern: String, locale: Locale = Locale.US, timezone: TimeZone = TimeZone.getDefault()): String {
    val df = SimpleDateFormat(pattern, locale).apply {
        this.timeZone = timezone
    }
    return df.format(this)
}

/**
 * Reads in UTC unless told otherwise; any failure, including a bad pattern or unparseable text,
 * prints the trace and returns null.
 */
fun String.toLocalDate(pattern: String, timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date? {
    return try {
        val df = SimpleDateFormat(pattern, Locale.US).apply {
            this.timeZone = timeZone
        }
        df.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * The Long is taken as epoch milliseconds and formatted in the default locale and zone; a bad
 * pattern gives null.
 */
fun Long.toFormattedDate(pattern: String): String? {
    return try {
        SimpleDateFormat(pattern, Locale.getDefault()).format(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * Returns (hours, minutes)
 */
fun String.timeToPair(): Pair<Int, Int> = try {
    val times = split(*charArrayOf())
    // Fewer than two parts or a non-number throws and falls to (0, 0); parts after the second are
    // ignored.
    times[0].toInt() to times[1].toInt()
} catch (e: Exception) {
    0 to 0
}

fun String.time24To12(): String {
    val (inputHour, inputMinute) = timeToPair()
    val outputTime = StringBuilder()

    // Hours 13 to 23 lose 12 (15 becomes 03); hours 0 to 12 are kept, padded to two digits.
    if (inputHour > 12) {
        outputTime.append((inputHour - 12).toString().padStart(2, '0'))
    } else {
        outputTime.append(inputHour.toString().padStart(2, '0'))
    }
    outputTime.append(":")
    outputTime.append(inputMinute.toString().padStart(2, '0'))
    outputTime.append(" ")
    if (inputHour >= 12) outputTime.append("") else outputTime.append("")
    return outputTime.toString()
}

fun String.time12To24(): String {
    // Only the text before the first space is read as the time.
    val inputTime = split(' ')[0]
    val (inputHour, inputMinute) = inputTime.timeToPair()
    return if (this.contains("", ignoreCase = true)) {
        // In this branch hour 12 stays 12 and other hours gain 12, so 3 becomes 15.
        if (inputHour == 12)
            "${inputHour.toString().padStart(2, '0')}:${inputMinute.toString().padStart(2, '0')}"
        else
            "${(inputHour + 12).toString().padStart(2, '0')}:${inputMinute.toString().padStart(2, '0')}"
    } else {
        // In this branch hour 12 maps to 00 and other hours are kept.
        if (inputHour == 12)
            "00:${inputMinute.toString().padStart(2, '0')}"
        else
            "${inputHour.toString().padStart(2, '0')}:${inputMinute.toString().padStart(2, '0')}"
    }
}
