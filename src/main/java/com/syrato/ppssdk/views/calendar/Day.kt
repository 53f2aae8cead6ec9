/*
 * Represents one calendar day as day, month and year integers, with an optional event list and
 * selected and hidden flags, and carries it across an Android Parcel. Both constructors derive
 * hasEvents from the event list. Equality and hashing use only the date. writeToParcel and
 * Creator.createFromParcel must stay in the same field order: the date ints, an event-presence
 * marker, then the count and the events, then the two flags.
 */
package com.syrato.ppssdk.views.calendar

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.models.third_party.EventModel
import java.util.Calendar

class Day : Parcelable {
    val day: Int
    val month: Int
    val year: Int
    val events: List<EventModel>?
    val hasEvents: Boolean
    var selected: Boolean
    val hidden: Boolean

    constructor(date: Calendar, events: List<EventModel>? = null, selected: Boolean = false, hidden: Boolean = false) {
        this.day = date[Calendar.DATE]
        // Calendar.MONTH is zero-based, so January is stored as 0 and the second constructor
        // expects the same convention.
        this.month = date[Calendar.MONTH]
        this.year = date[Calendar.YEAR]
        this.events = events
        // Both a null list and an empty list give false here.
        hasEvents = events != null && !events.isEmpty()
        this.selected = selected
        this.hidden = hidden
    }

    constructor(
        day: Int,
        month: Int,
        year: Int,
        events: List<EventModel>? = null,
        selected: Boolean,
        hidden: Boolean = false
    ) {
        this.day = day
        this.month = month
        this.year = year
        this.events = events
        hasEvents = events != null && !events.isEmpty()
        this.selected = selected
        this.hidden = hidden
    }

    // Equality and hash only consider the date, not events or selection state.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val otherDay = other as Day
        if (day != otherDay.day) return false
        if (month != otherDay.month) return false
        return year == otherDay.year
    }

    override fun hashCode(): Int {
        var result: Int = day
        // Example: day 1, month 0, year 10 gives (1*31+0)*31+10 = 971.
        result = 31 * result + month
        result = 31 * result + year
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(day)
        dest.writeInt(month)
        dest.writeInt(year)
        // The 1/0 marker keeps null apart from an empty list, so an empty list comes back as an
        // empty list rather than null.
        if (events != null) {
            dest.writeInt(1)
            dest.writeInt(events.size)
            for (event in events) {
                dest.writeParcelable(event, flags)
            }
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (selected) 1 else 0)
        dest.writeInt(if (hidden) 1 else 0)
    }

    class Creator : Parcelable.Creator<Day> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): Day {
            val day = source.readInt()
            val month = source.readInt()
            val year = source.readInt()
            val events: List<EventModel>?
            if (source.readInt() != 0) {
                val eventsSize: Int = source.readInt()
                val list = ArrayList<EventModel?>(eventsSize)
                for (i in 0 until eventsSize) {
                    list.add(source.readParcelable<EventModel>(Day::class.java.classLoader))
                }
                // Elements are read as nullable and then treated as non-null by this unchecked
                // cast.
                events = list as List<EventModel>
            } else {
                events = null
            }
            // The flags are read after the events because writeToParcel writes them last.
            val selected = source.readInt() != 0
            val hidden = source.readInt() != 0
            return Day(day, month, year, events, selected, hidden)
        }

        override fun newArray(size: Int): Array<Day?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Day> = Creator()
    }
}
