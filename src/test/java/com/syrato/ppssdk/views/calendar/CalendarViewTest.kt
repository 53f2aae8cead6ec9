/*
 * Robolectric tests drive CalendarView and MonthLayout directly against a bare activity. The first
 * test runs findNextEvent on a daemon thread and joins for at most five seconds, so a search that
 * does not end leaves found null and fails the assertion instead of hanging the run. It then
 * attaches and detaches the view repeatedly and checks that one day-selection broadcast reaches
 * daySelectListener once. The second test measures and draws a May 2024 month into a recording
 * canvas, then taps one cell and collects the day that is broadcast. Both tests add to picked and
 * send or filter on the action of pick.
 */
package com.syrato.ppssdk.views.calendar

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.MotionEvent
import android.widget.FrameLayout
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.models.third_party.Event
import java.time.Duration
import java.util.Calendar
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The events calendar's views, driven directly: nothing in the shop leads to them. */
@RunWith(RobolectricTestRunner::class)
class CalendarViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val picked = mutableListOf<Day>()
    private val pick = Intent(MonthLayout.CALENDAR_SELECTED_DAY_INTENT_FILTER)

    @Test
    fun nextEventIsFoundPastTheYearEndAndAReattachedViewStillHearsDaySelections() {
        val view = CalendarView(activity, Robolectric.buildAttributeSet().build())
        val past = listOf(Event(date = "2020/01/01 10:00"))
        val next = Event(date = "2099/02/10 10:00")
        // Past-only months from November 2024 come before the one future event in February 2025,
        // so the search has to pass from December 2024 into January 2025 before it finds a match.
        val events = mapOf("2024-11" to past, "2024-12" to past, "2025-01" to past, "2025-02" to listOf(next))
        var found: Any? = null
        thread(isDaemon = true) { found = view.findNextEvent(events, 2024, 11, System.currentTimeMillis()) }.join(5000)
        assertEquals(next, found)

        val root = FrameLayout(activity).also { activity.setContentView(it) }
        view.daySelectListener = { picked += it }
        // Two attach-and-detach rounds come before the final attach. picked must still hold
        // exactly one Day afterwards, so the broadcast reached the listener once.
        repeat(2) { root.addView(view); root.removeView(view) }
        root.addView(view)
        activity.sendBroadcast(pick.putExtra(MonthLayout.CALENDAR_SELECTED_DAY, Day(3, 4, 2024, null, false)))
        // The broadcast is queued on the main looper, and idling the looper runs the receiver
        // before the assertion reads picked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Day(3, 4, 2024, null, false)), picked)
        root.removeView(view)
    }

    @Test
    fun aMonthStartsUnderItsFirstsWeekdayDrawsEachDayOnceAndATapPicksTheDayUnderIt() {
        TestShop.initialize()
        // clear() drops the current time and every field before set, so the Calendar holds 15 May
        // 2024 at midnight whenever the test runs.
        val month = MonthLayout(activity, emptyList(), Calendar.getInstance().apply { clear(); set(2024, Calendar.MAY, 15) })
        // 1 May 2024 is a Wednesday
        assertEquals(listOf(3, 1, 5), listOf(month.daysArray.indexOfFirst { !it.hidden }, month.daysArray[3].day, month.weekNumber))
        // A height spec of 0 is MeasureSpec.UNSPECIFIED, so the layout picks its own
        // measuredHeight, which then sizes the bitmap.
        month.measure(1000 or (1 shl 30), 0) // exactly 1000 px wide
        val days = mutableListOf<String>()
        month.draw(object : Canvas(Bitmap.createBitmap(1000, month.measuredHeight, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                // Only all-digit strings are collected, so header labels drawn as text are
                // skipped. Hidden leading cells must draw no number for the list to be exactly 1
                // to 31.
                if (text.all { it.isDigit() }) days += text
            }
        })
        assertEquals((1..31).map { "$it" }, days)

        // a tap near the top of the third row, in the fourth column: 15 May
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent) { picked += i.getParcelableExtra<Day>(MonthLayout.CALENDAR_SELECTED_DAY)!! }
        }, IntentFilter(pick.action))
        val cell = month.cellHeight
        val gap = 4 * Resources.getSystem().displayMetrics.density
        // The x value is the centre of column 3, counting from 0. With a gap g of 4 dp in px and a
        // cell c, x = g + 3(c + g) + c/2; for example, g = 4 and c = 100 gives 4 + 312 + 50 = 366.
        val x = gap + 3 * (cell + gap) + cell / 2
        // The y value is 2 px below the top of row 2. Since 1 May sits in column 3 of row 0, row 1
        // holds 5 to 11 May and row 2 holds 12 to 18 May, so column 3 of row 2 is 15 May.
        val y = month.headerHeight + month.verticalSpace + 2 * (cell + month.verticalSpace) + 2
        month.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        month.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        // Advancing the main looper clock by 400 ms runs anything the tap posted with a delay, as
        // well as the broadcast that follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(listOf(15), picked.map { it.day })
    }
}
