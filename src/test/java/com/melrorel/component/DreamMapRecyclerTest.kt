/*
 * Stacks a map view that records touches and a DreamMapRecycler in one frame, both 300 by 900.
 * Touches are sent through the frame as a user would send them. The first adapter row is a
 * see-through area, sized as topItemHeight minus handleHeight. The tests check which touches fall
 * through to the map, and how getListTop and scrollToFirstPosition report and move the list.
 */
package com.melrorel.component

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrorel.adapters.mapwithlistpackages.NewListRecyclerViewAdapter
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DreamMapRecyclerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val mapTouches = ArrayList<Int>()
    /**
     * The map records each action it receives and consumes it, so the later events of that gesture
     * keep reaching it.
     */
    private val map = View(activity).apply { setOnTouchListener { _, ev -> mapTouches += ev.actionMasked; true } }
    private val list = DreamMapRecycler(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = Rows()
    }
    private val screen = FrameLayout(activity).apply {
        addView(map, FrameLayout.LayoutParams(300, 900))
        addView(list, FrameLayout.LayoutParams(300, 900))
    }

    /** Item 0 the see-through map area above the handle, then 100 px rows. */
    private class Rows : NewListRecyclerViewAdapter() {
        override fun getItemCount() = 20
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Row 0 takes its height from the adapter's top-item and handle sizes; every later row
            // is 100 px.
            holder.itemView.layoutParams = RecyclerView.LayoutParams(300, if (position == 0) topItemHeight - handleHeight else 100)
        }
    }

    private fun touch(action: Int, y: Float) = screen.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 150f, y, 0))

    /**
     * Advances the main looper through simulated time, so that layout and scroll work gets run.
     */
    private fun settle(millis: Long = 150) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun firstVisible() = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    @Test
    fun `touches above the handle reach the map until the list takes a drag`() {
        activity.setContentView(screen)
        settle()
        // item 0 (500 px) shows the map; the handle row ends at 600
        touch(MotionEvent.ACTION_DOWN, 300f)
        touch(MotionEvent.ACTION_UP, 300f)
        touch(MotionEvent.ACTION_DOWN, 650f)
        // The gesture goes down below the handle and then drags upward. The list takes the whole
        // gesture, so the map gets nothing more even when the finger crosses its area.
        touch(MotionEvent.ACTION_MOVE, 300f)
        touch(MotionEvent.ACTION_UP, 300f)
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), mapTouches)

        // Once the see-through area has scrolled away, a touch near the top lands on list rows,
        // and the map's count stays at two.
        list.scrollBy(0, 1000)
        settle()
        touch(MotionEvent.ACTION_DOWN, 50f)
        touch(MotionEvent.ACTION_UP, 50f)
        assertEquals(2, mapTouches.size)
    }

    @Test
    fun `the list moves to its first row and reports its top`() {
        activity.setContentView(screen)
        settle()
        assertEquals(0, firstVisible())
        assertEquals(700 + 300, list.getListTop())

        list.scrollBy(0, 1000)
        settle()
        assertEquals(300, list.getListTop())

        list.scrollToFirstPosition()
        settle()
        // The list stops with row 1, the first real row, at the top, not the see-through row 0.
        assertEquals(1, firstVisible())
        assertEquals(0, list.findViewHolderForAdapterPosition(1)!!.itemView.top)
        assertEquals(100 + 300, list.getListTop())
    }
}
