/*
 * Shows a swipeable month calendar with back and next arrows over it, built from events grouped
 * under "yyyy-MM" keys. Assigning events sorts them and posts a rebuild. The rebuild creates a
 * CalendarAdapter starting at the earliest event's month, opens the page for the current month and
 * seeds the selected time with the next upcoming event. Day selections arrive by broadcast while
 * the view is attached and are passed on. Page changes update arrow visibility and report the new
 * month key and page height.
 */
package com.syrato.ppssdk.views.calendar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.third_party.EventModel
import com.syrato.ppssdk.utils.DefaultPageChangeListener
import com.syrato.ppssdk.views.WrapContentViewPager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

class CalendarView(
    context: Context,
    attributeSet: AttributeSet,
) : FrameLayout(context, attributeSet) {

    internal val pager = WrapContentViewPager(context)
    internal val backArrow = ImageView(context)
    internal val nextArrow = ImageView(context)

    var events: Map<String, List<EventModel>>? = null
        set(value) {
            // Sorted so the adapter's first and last keys are the earliest and latest months;
            // zero-padded "yyyy-MM" strings sort in date order.
            field = value?.toSortedMap()
            setupPager()
        }

    var monthChangeListener: ((String) -> Unit)? = null
    var daySelectListener: ((Day) -> Unit)? = null
    var monthHeightChange: ((Int) -> Unit)? = null
    internal var adapter: CalendarAdapter? = null
    private var oldHeight = 0

    /**
     * Turns the chosen day into a timestamp for the start of that day: clear() zeroes every field
     * first, and Day.month goes straight into Calendar.set, which counts months from 0. Only pages
     * instantiated after this see the new adapter timeStamp.
     */
    private val dayReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getParcelableExtra<Day>(MonthLayout.CALENDAR_SELECTED_DAY)?.let {
                val cal = Calendar.getInstance()
                cal.clear()
                cal.set(it.year, it.month, it.day)
                adapter?.timeStamp = cal.timeInMillis
                daySelectListener?.invoke(it)
            }
        }
    }

    internal val backParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    internal val nextParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    init {
        backArrow.setImageResource(R.drawable.pps_sdk_back)
        nextArrow.setImageResource(R.drawable.pps_sdk_ic_next_arrow)
        backParams.gravity = Gravity.START
        // The arrows sit 6dp below the top and are inset from their sides by one seventh of the
        // screen width.
        backParams.topMargin = (Resources.getSystem().displayMetrics.density * 6).toInt()
        backParams.marginStart = resources.displayMetrics.widthPixels / 7
        nextParams.gravity = Gravity.END
        nextParams.topMargin = (Resources.getSystem().displayMetrics.density * 6).toInt()
        nextParams.marginEnd = resources.displayMetrics.widthPixels / 7

        backArrow.setOnClickListener {
            // Clamped so the back arrow never requests a page before 0.
            pager.setCurrentItem(max(0, pager.currentItem - 1), true)
        }

        nextArrow.setOnClickListener {
            // Clamped so the next arrow never requests a page past the last index.
            pager.setCurrentItem(min((adapter?.count ?: 0) - 1, pager.currentItem + 1), true)
        }

        pager.id = generateViewId()
        pager.addOnPageChangeListener(object : DefaultPageChangeListener() {
            override fun onPageSelected(position: Int) {
                backArrow.visibility = if (position == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                // With no adapter the count falls back to 1, so page 0 counts as the last page.
                nextArrow.visibility = if (position >= (adapter?.count ?: 1) - 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                val currentHeight = pager.currentViewHeight
                monthHeightChange?.invoke(currentHeight)


                adapter?.let {
                    monthChangeListener?.invoke(it.monthForPosition(position))
                }
                oldHeight = currentHeight
            }
        })
    }

    /**
     * The receiver is registered only while the view is attached and unregistered on detach, which
     * keeps the two calls paired.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        context.registerReceiver(dayReceiver, IntentFilter(MonthLayout.CALENDAR_SELECTED_DAY_INTENT_FILTER))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.unregisterReceiver(dayReceiver)
    }

    /**
     * Posted, so the work runs later on the UI thread and reads whatever events holds at that
     * time. Null events give an empty adapter with no pages.
     */
    private fun setupPager() = post {
        if (events == null) {
            adapter = CalendarAdapter(emptyMap(), Calendar.getInstance(), 0)
            pager.adapter = adapter
        }
        else {
            events?.let {
                val firstEvent =  it.values.firstOrNull()?.get(0)
                val todayCal = Calendar.getInstance().apply {
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.HOUR, 0)
                }

                // Calendar months count from 0 but the keys count from 1, hence the + 1.
                val calendarNextEvent = findNextEvent(
                    it,
                    todayCal.get(Calendar.YEAR),
                    todayCal.get(Calendar.MONTH) + 1,
                    todayCal.timeInMillis
                )

                val currentYear = todayCal.get(Calendar.YEAR)
                val currentMonth = todayCal.get(Calendar.MONTH)

                // Page 0 is the month of the first event in the earliest month. With no event or
                // an unparsable date, it falls back to now.
                val firstEventDate =
                    firstEvent?.date?.let { date -> parseEventDate(date) }
                        ?: Date()

                todayCal.time = firstEventDate

                todayCal.set(Calendar.SECOND, 0)
                todayCal.set(Calendar.MILLISECOND, 0)
                todayCal.set(Calendar.MINUTE, 0)
                todayCal.set(Calendar.HOUR, 0)

                // Months from page 0 to today. For example, today in March 2024 and a first event
                // in November 2023 give (2024 - 2023) * 12 + (2 - 10) = 4.
                val pagePosition =
                    (currentYear - todayCal.get(Calendar.YEAR)) * 12 + (currentMonth - todayCal.get(
                        Calendar.MONTH
                    ))

                // The initial selected time is the next upcoming event, or now when none is found.
                adapter =
                    CalendarAdapter(
                        it,
                        todayCal,
                        calendarNextEvent?.date?.let { date -> parseEventDate(date) }?.time
                            ?: System.currentTimeMillis()
                    )
                pager.adapter = adapter
                pager.setCurrentItem(pagePosition)

                backArrow.visibility = if (pagePosition == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                nextArrow.visibility = if (pagePosition >= (adapter?.count ?: 1) - 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

        }

        // Children are re-added on every setup, and the arrows go after the pager so they draw
        // over it.
        removeAllViews()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(backArrow, backParams)
        addView(nextArrow, nextParams)

        // Queued again so the height is read after this pass has finished.
        post {
            monthHeightChange?.invoke(pager.currentViewHeight)
        }
    }

    /**
     * Walks month keys forward from the start month and returns the first event in a month's list
     * dated after todayTimestamp. Month overflow wraps into the next year; for example, start
     * month 11 with offset 2 gives 13, which becomes January of the following year. The search
     * returns null at the first month with no key, so one missing month stops it. Events with no
     * date or an unparsable date count as 0 and are never upcoming.
     */
    internal fun findNextEvent(
        eventMap: Map<String, List<EventModel>>,
        startYear: Int,
        startMonth: Int,
        todayTimestamp: Long
    ): EventModel? {
        var offset = 0
        while (true) {
            var year = startYear
            var month = startMonth + offset

            while (month > 12) {
                month -= 12
                year++
            }

            val key = "$year-${month.toString().padStart(2, '0')}"
            val eventsInMonth = eventMap[key] ?: return null

            val upcomingEvent = eventsInMonth.find { eventModel ->
                val eventTimestamp =
                    eventModel.date?.let { date -> parseEventDate(date) }?.time ?: 0L
                eventTimestamp > todayTimestamp
            }

            if (upcomingEvent != null) {
                return upcomingEvent
            }
            offset++
        }
    }

    // Event dates are "yyyy/MM/dd HH:mm" in UTC; null when the text can't be parsed.
    private fun parseEventDate(date: String): Date? = try {
        // A new formatter is built on each call.
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        format.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
