/*
 * Pages through consecutive months for a ViewPager, one MonthLayout per month, starting at the
 * month of the given calendar. Each page gets the events stored under its "yyyy-MM" key and the
 * current timeStamp. Each page's day-selection receiver is registered when the page is built and
 * unregistered when it is destroyed.
 */
package com.syrato.ppssdk.views.calendar

import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.syrato.ppssdk.models.third_party.EventModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CalendarAdapter(
    private val events: Map<String, List<EventModel>>,
    private val startCalendar: Calendar,
    var timeStamp: Long,
) : PagerAdapter() {

    private val size: Int

    init {
        // This mutates the caller's calendar to the first of its month, so every page's month
        // arithmetic starts from day 1.
        startCalendar.set(Calendar.DAY_OF_MONTH, 1)
        // Page count runs from the first key to the last key inclusive, so the keys must be
        // "yyyy-MM" and ordered. For example, "2023-11" to "2024-02" gives 1 * 12 + (2 - 11 + 1) =
        // 4. One key gives 1 page and no keys give 0.
        size = if (events.keys.size > 1) {
            val yearMonthFirst = events.keys.first()
            val yearMonthLast = events.keys.last()

            val parsedFirst = yearMonthFirst.split("-")
            val parsedLast = yearMonthLast.split("-")

            ((parsedLast[0].toInt() - parsedFirst[0].toInt()) * 12) +
            ((parsedLast[1].toInt() - parsedFirst[1].toInt()) + 1)
        } else {
            events.keys.size
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val cal = Calendar.getInstance()
        // Copies the start time instead of adding to startCalendar itself, so startCalendar stays
        // on page 0's month.
        cal.time = startCalendar.time
        cal.add(Calendar.MONTH, position)

        val monthLayout = MonthLayout(
            container.context,
            events[monthForPosition(position)] ?: arrayListOf(),
            cal,
            timeStamp
        )

        container.context.registerReceiver(
            monthLayout.dayBroadCastReceiver,
            IntentFilter(MonthLayout.CALENDAR_SELECTED_DAY_INTENT_FILTER)
        )

        monthLayout.tag = "Position $position"
        container.addView(monthLayout)


        return monthLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        (item as? MonthLayout)?.let {
            container.context.unregisterReceiver(item.dayBroadCastReceiver)
            container.removeView(item)
        }
    }

    override fun isViewFromObject(view: View, item: Any) = view == item

    override fun getCount() = size

    /**
     * Builds the same key format that events uses; for example, a start of 2023-11 and position 2
     * gives "2024-01".
     */
    fun monthForPosition(position: Int): String {
        val cal = Calendar.getInstance()
        cal.time = startCalendar.time
        cal.add(Calendar.MONTH, position)

        val date = cal.time
        val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getDefault()
        return simpleDateFormat.format(date)
    }
}
