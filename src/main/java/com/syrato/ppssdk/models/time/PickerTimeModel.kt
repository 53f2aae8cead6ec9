/*
 * Holds one selectable picker time with optional price and slot count, building its display label
 * and sort order from the time text each time they are read, with nothing cached.
 */
package com.syrato.ppssdk.models.time

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.views.picker.PickerListItem
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PickerTimeModel(
    override val id: String,
    val time: String,
    val price: String?,
    val slot: Int?,
) : PickerListItem, Comparable<PickerTimeModel> {

    override val priceValue: String get() {
        // A null or blank price gives an empty label; otherwise the brand currency is put in front
        // of the price text.
        return if (price != null && !price.isBlank()) PPSSDK.brand.currency + price else ""
    }


    override val name: String get() {
        // Any failure reading the first two split pieces as integers, such as a missing piece or
        // non-numeric text, falls back to hour 0 and minute 0.
        val (hours, minutes) = try {
            time.split(*charArrayOf()).let {
                val h = it[0].toInt()
                val m = it[1].toInt()
                h to m
            }
        } catch (e: Exception) {
            0 to 0
        }

        // Hours above 12 lose 12 before padding, so hour 15 and minute 5 render as 03:05; a
        // positive slot adds the count in parentheses.
        return "${if (hours > 12) (hours - 12).toString().padStart(2, '0') else hours.toString()
            .padStart(2, '0')}:${minutes.toString().padStart(2, '0')} ${if (hours >= 12) "" else ""} ${
            if (slot != null && slot > 0) "($slot)" else ""
        }"
    }

    override fun compareTo(other: PickerTimeModel): Int {
        val (h1, m1) = try {
            time.split(*charArrayOf()).let {
                val h = it[0].toInt()
                val m = it[1].toInt()
                h to m
            }
        } catch (e: Exception) {
            0 to 0
        }

        val (h2, m2) = try {
            other.time.split(*charArrayOf()).let {
                val h = it[0].toInt()
                val m = it[1].toInt()
                h to m
            }
        } catch (e: Exception) {
            0 to 0
        }

        // Each time becomes minutes since midnight, so 9:30 is 570 and 14:05 is 845; unparsable
        // times equal 0:00 and sort first.
        return (h1 * 60 + m1).compareTo(h2 * 60 + m2)
    }


}
