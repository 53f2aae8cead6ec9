/*
 * Draws one month as a Sunday-first grid of day cells, under a header with the month name and
 * weekday labels, and marks the days that have events. prepareView turns a Calendar, an event list
 * and a selected timestamp into daysArray and a week count. onMeasure then sets square cell sizes
 * and the view height from that count, and draw walks daysArray row by row through drawDay.
 * Touching a visible cell does not select it here: the Day is broadcast, and dayBroadCastReceiver,
 * when registered for CALENDAR_SELECTED_DAY_INTENT_FILTER, moves the selection and requests a
 * redraw.
 */
package com.syrato.ppssdk.views.calendar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.third_party.EventModel
import com.syrato.ppssdk.models.third_party.calendarKey

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.min

/**
 * month is handed straight to prepareView, which moves that Calendar forward. selectedDayTimeStamp
 * is in epoch milliseconds and is matched by calendar day.
 */
class MonthLayout (
    context: Context,
    events: List<EventModel> = mutableListOf(),
    month: Calendar = Calendar.getInstance(),
    selectedDayTimeStamp: Long = 0) : View(context) {
    /**
     * attrs are ignored, so an inflated view starts with no events, the current month and
     * timestamp 0 until prepareView is called again.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context)
    companion object {
        // The tap handler, prepareView and dayBroadCastReceiver all share this action. The extra
        // under CALENDAR_SELECTED_DAY holds a Day.
        const val CALENDAR_SELECTED_DAY_INTENT_FILTER = "com.syrato.ticketingSdk.calendar_day_select"
        const val CALENDAR_SELECTED_DAY = "selected_day"
    }
    /**
     * Sunday comes first to match the start offset that prepareView derives from DAY_OF_WEEK.
     */
    private val daysName = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

    private val boldTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val bookTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Brand colours are read once at construction.
     */
    private val textColorEvent = PPSSDK.brand.textColor
    private val textColorSelected = PPSSDK.brand.bgColor
    private val textColorEmpty = PPSSDK.brand.contrastColor

    private val bgColor = ContextCompat.getColor(context, R.color.pps_sdk_white)
    private val bgColorSelected = PPSSDK.brand.mainColor

    private val textSizeHeader = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, Resources.getSystem().displayMetrics)
    private val textSizeSubHeader = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, Resources.getSystem().displayMetrics)
    private val textSizeSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, Resources.getSystem().displayMetrics)

    /**
     * Spacings are dp values scaled by the system display density, not by the context's resources.
     */
    private var horizontalSpace = (4 * Resources.getSystem().displayMetrics.density)
    internal var verticalSpace = (5 * Resources.getSystem().displayMetrics.density)
    private val topSpace = (19 * Resources.getSystem().displayMetrics.density)
    /**
     * Starts at 60dp and acts as an upper bound. onMeasure replaces it with the cell width, so it
     * only ever stays the same or shrinks.
     */
    internal var cellHeight = (60 * Resources.getSystem().displayMetrics.density)
    private var cellWidth = 0f
    internal val headerHeight = (60 * Resources.getSystem().displayMetrics.density)
    private var monthHeight = 0
    private val tmpTextRect = Rect()
    private var viewWidth = 0
    internal var daysArray: MutableList<Day> = mutableListOf()
    private var monthName = ""
    /**
     * Holds 4, 5 or 6 rows. It is set by prepareView and read by onMeasure, draw and the touch
     * mapping.
     */
    internal var weekNumber = 0

    /**
     * The Day drawn with the highlight. drawDay compares every cell with it by equality.
     */
    private var selectedDay: Day? = null

    val dayBroadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val selectedDay = it.getParcelableExtra<Day>(CALENDAR_SELECTED_DAY)
                // A different Day, or a missing extra, clears the old cell's flag and replaces the
                // selection. A null extra leaves nothing selected.
                if (selectedDay != this@MonthLayout.selectedDay) {
                    this@MonthLayout.selectedDay?.selected = false
                    selectedDay?.selected = true
                    this@MonthLayout.selectedDay = selectedDay
                    // postInvalidate lets the redraw be requested from any thread.
                    postInvalidate()
                }
            }
        }
    }

    /**
     * Created lazily on the first touch event.
     */
    private val gestureListener by lazy {
        GestureDetector(context, CalendarGestureListener { x, y ->
            // Map the tap position to the index of the day cell under it. Columns and rows step by
            // a cell plus its gap, as draw() lays them out; a tap in a gap counts for the cell
            // before it. With 5 weeks at density 3, y = 400 gives ceil(205 / 155.6) = 2.
            val column = Math.ceil(((x - horizontalSpace) / (cellWidth + horizontalSpace)).toDouble()).toInt()
            val row = Math.max(Math.ceil((y - headerHeight - verticalSpace).toDouble() / (cellHeight + verticalSpace)).toInt(), 0)
            // Row 2, column 2 maps to index 8. A tap beside the grid is ignored.
            val cellIndex = (row - 1) * 7 + (column - 1)
            if (column in 1..7 && cellIndex >= 0 && cellIndex < daysArray.size) {
                val day = daysArray[cellIndex]
                // Cells from neighbouring months are drawn blank and cannot be picked.
                if (day.hidden) {
                    return@CalendarGestureListener
                }
                // The selection does not change here. It changes only when dayBroadCastReceiver
                // gets this broadcast back.
                val intent = Intent(CALENDAR_SELECTED_DAY_INTENT_FILTER)
                intent.putExtra(CALENDAR_SELECTED_DAY, day)
                context.sendBroadcast(intent)
            }
        })
    }

    init {
        val brand = PPSSDK.brand
        backgroundPaint.style = Paint.Style.FILL
        this.setBackgroundColor(brand.bgColor)
        // This runs before the first measure, so weekNumber is already set when onMeasure computes
        // the height.
        prepareView(events, month, selectedDayTimeStamp)
        setWillNotDraw(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureListener.onTouchEvent(event)
        // Returning true consumes the down event, so the detector also receives the rest of the
        // gesture.
        return true

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The available width is split into seven cells with eight gaps. At width 1080 and density
        // 3: (1080 - 96) / 7 = 140.57, which is below 180, so cells become 140.57 square.
        cellWidth = min((viewWidth - (8.0f * horizontalSpace)) / 7.0f, cellHeight)
        cellHeight = cellWidth

        // For 5 weeks at density 3: 5 * 155.57 + 180 + 15 = 972.86, truncated to 972 px.
        monthHeight = (weekNumber * (cellHeight + verticalSpace) + headerHeight + verticalSpace).toInt()
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(monthHeight, MeasureSpec.EXACTLY))
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (canvas == null) {
            return
        }
        // drawDay switches this paint to centre alignment, so each frame starts by setting it back
        // to left.
        bookTextPaint.setTextAlign(Paint.Align.LEFT)
        // Nothing beyond the background is drawn until onMeasure has stored a width.
        if (viewWidth == 0) {
            return
        }

        // Draw background
        backgroundPaint.color = bgColor
        canvas.drawRect(0f, 0f, viewWidth.toFloat(), headerHeight, backgroundPaint)

        boldTextPaint.textSize = textSizeHeader
        boldTextPaint.color = textColorEvent
        boldTextPaint.getTextBounds(monthName, 0, monthName.length, tmpTextRect)
        // The name is centred horizontally, with its baseline topSpace plus the text height below
        // the top.
        canvas.drawText(monthName, ((viewWidth - tmpTextRect.width()).toFloat() / 2f), (topSpace + tmpTextRect.height()), boldTextPaint)

        canvas.save()
        // Moves the weekday label row below the month name. restore() brings the origin back
        // afterwards.
        canvas.translate(0f, 2 * topSpace + tmpTextRect.height())

        boldTextPaint.color = textColorEvent
        boldTextPaint.textSize = textSizeSubHeader
        for (day in daysName) {
            boldTextPaint.getTextBounds(day, 0, day.length, tmpTextRect)
            // Each label is right-aligned to its column's width, one cell plus gap apart.
            canvas.drawText(day, (cellWidth - tmpTextRect.width().toFloat()), (tmpTextRect.height().toFloat() - (horizontalSpace / 2f)), boldTextPaint)
            canvas.translate(cellWidth + horizontalSpace, 0f)
        }

        canvas.restore()

        // The grid starts one gap in from the left and one gap below the header. This matches the
        // offsets the touch mapping subtracts.
        canvas.translate(horizontalSpace, headerHeight + verticalSpace)
        for (i in 0 until weekNumber) {
            canvas.save()
            // Row i draws indices i*7 to i*7+6, so the last day built by prepareView is never
            // drawn.
            for (n in (i * 7) until (i * 7 + 7)) {
                drawDay(canvas, n)
                canvas.translate(cellWidth + horizontalSpace, 0f)
            }
            canvas.restore()
            canvas.translate(0f, cellHeight + verticalSpace)
        }
    }

    /**
     * Expects the canvas to be translated to the top-left corner of the cell.
     */
    private fun drawDay(canvas: Canvas, index: Int) {
        val day = daysArray[index]

        // Re-points selectedDay at the grid's own instance when an equal Day arrived from a
        // broadcast.
        day.selected = day == selectedDay
        if (day.selected) {
            selectedDay = day
        }

        // Hidden days keep only the view background.
        if (day.hidden) {
            return
        }

        // Draw background
        backgroundPaint.color = bgColor
        canvas.drawRect(0f, 0f, cellWidth, cellHeight, backgroundPaint)

        if (day.hasEvents) {
            boldTextPaint.textSize = textSizeSubHeader
            boldTextPaint.color = if (day.selected) textColorSelected else textColorEvent
            boldTextPaint.getTextBounds(day.day.toString(), 0, day.day.toString().length, tmpTextRect)
        } else {
            bookTextPaint.textSize = textSizeSubHeader
            bookTextPaint.color = if (day.selected) textColorSelected else textColorEmpty
            bookTextPaint.getTextBounds(day.day.toString(), 0, day.day.toString().length, tmpTextRect)
        }

        if (day.selected) {
            backgroundPaint.color = bgColorSelected
            // The selected highlight is a strip across the top of the cell, as tall as the number
            // plus one vertical gap.
            canvas.drawRect(0f, 0f, cellWidth, (tmpTextRect.height() + verticalSpace), backgroundPaint)
        }

        // The number is right-aligned with a verticalSpace inset, and its baseline is half a
        // horizontal gap below the text height.
        canvas.drawText(day.day.toString(),
            (cellWidth - tmpTextRect.width()) - verticalSpace,
            (horizontalSpace / 2f) + tmpTextRect.height(),
            if (day.hasEvents) boldTextPaint else bookTextPaint)

        bookTextPaint.textAlign = Paint.Align.CENTER
        if (day.hasEvents) {
            // A null event list counts as -1, so it draws no mark even when hasEvents is true.
            if ((day.events?.size ?: -1) > 1) {
                drawDayEventForMultipleEvents(canvas, day)
            } else if ((day.events?.size ?: -1) == 1) {
                drawDayEventSingle(canvas, day)
            }
        }
    }

    /**
     * Draws the same mark as drawDayEventSingle: a small square at the bottom-left. At density 3
     * it spans x 12 to 24 and y cellHeight-30 to cellHeight-15.
     */
    private fun drawDayEventForMultipleEvents(canvas: Canvas, day: Day) {
        backgroundPaint.color = textColorSelected
        canvas.drawRect(
            horizontalSpace,
            cellHeight - verticalSpace * 2,
            horizontalSpace * 2,
            cellHeight - verticalSpace,
            backgroundPaint
        )
    }

    private fun drawDayEventSingle(canvas: Canvas, day: Day) {
        backgroundPaint.color = textColorSelected
        canvas.drawRect(
            horizontalSpace,
            cellHeight - verticalSpace * 2,
            horizontalSpace * 2,
            cellHeight - verticalSpace,
            backgroundPaint
        )
    }

    /**
     * Rebuilds the whole grid. It moves the caller's Calendar to the grid's first Sunday and then
     * cellCount + 1 days past it. If no cell matches the timestamp, selectedDay keeps its earlier
     * value.
     */
    fun prepareView(events: List<EventModel>, month: Calendar = Calendar.getInstance(), selectedDayTimeStamp: Long = 0) {
        // The upper-case US English month name is also the test for hidden cells further down.
        monthName = month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US)?.toUpperCase(Locale.US) ?: ""
        // The weekday of the first of the month is the start offset. Sunday gives 0 and Saturday
        // gives 6.
        month.set(Calendar.DAY_OF_MONTH, 1)
        val firstDayOfWeek = month.get(Calendar.DAY_OF_WEEK) - 1
        val lastDayOfMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        // A 31-day month starting on Friday gives 5 + 31 = 36, so it needs 6 rows. A 28-day
        // February starting on Sunday gives 28, so it needs 4.
        val usedCells = firstDayOfWeek + lastDayOfMonth
        val more28 = usedCells > 28
        val more35 = usedCells > 35

        weekNumber = when {
            more35 -> 6
            more28 -> 5
            else -> 4
        }

        val cellCount = when {
            more35 -> 42
            more28 -> 35
            else -> 28
        }

        // Step back to the Sunday that starts the first week row
        if (firstDayOfWeek > 0) {
            month.add(Calendar.DAY_OF_MONTH, -firstDayOfWeek)
        }
        daysArray = mutableListOf()
        // Groups events by calendarKey. Only keys in the yyyy-MM-dd form used below ever attach to
        // a cell.
        val calendarEventsMap = mutableMapOf<String, MutableList<EventModel>>()
        events.forEach {
            val key = it.calendarKey
            val eventList = calendarEventsMap.getOrPut(key) {
                mutableListOf()
            }
            eventList.add(it)
        }

        val selectedDate = Date(selectedDayTimeStamp)
        // The inclusive range builds cellCount + 1 days. draw() reads indices below weekNumber *
        // 7, which equals cellCount, so both counts must move together.
        for (i in 0..cellCount) {
            val dateKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(month.time)
            val selectedEvents: MutableList<EventModel>? = calendarEventsMap[dateKey]
            val dateCalendar = Calendar.getInstance()
            val thisCalendar = Calendar.getInstance()
            dateCalendar.timeInMillis = selectedDate.time
            thisCalendar.timeInMillis = month.time.time
            // Compares year and day of year in the device time zone. With the default 0, only a
            // grid holding the epoch date gets a selection.
            val selected = dateCalendar.get(Calendar.YEAR) == thisCalendar.get(Calendar.YEAR) &&
                dateCalendar.get(Calendar.DAY_OF_YEAR) == thisCalendar.get(Calendar.DAY_OF_YEAR)
            // Days whose month name differs from the displayed one belong to the previous or next
            // month.
            val hidden =  monthName != month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US)?.toUpperCase(Locale.US)
            val day = Day(month, selectedEvents, selected, hidden)

            daysArray.add(day)
            // Announces the initial selection through the same broadcast a touch would send.
            if (day.selected) {
                selectedDay = day
                context.sendBroadcast(Intent(CALENDAR_SELECTED_DAY_INTENT_FILTER).also {
                    it.putExtra(CALENDAR_SELECTED_DAY, day)
                })
            }

            // Advances the shared Calendar to the next cell's date.
            month.add(Calendar.DAY_OF_MONTH, 1)
        }

    }
}
