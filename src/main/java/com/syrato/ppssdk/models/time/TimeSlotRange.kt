/*
 * Holds a start date and an end date as raw strings.
 */
package com.syrato.ppssdk.models.time

data class TimeSlotRange(
    val start_date: String,
    val end_date: String
)
