/*
 * Builds the events screen by inflating its layout, then wiring a calendar view and a RecyclerView
 * list to EventsViewModel's LiveData. onViewCreated logs the screen, then sets up error messages
 * and the title, then the calendar, then the list. Every observer is bound to viewLifecycleOwner,
 * so updates stop when the view is destroyed even if the fragment lives on. Calendar callbacks
 * pass day and month selections to the view model, and calendar height changes move the list.
 */
package com.syrato.ppssdk.presentation.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.views.calendar.CalendarView

class EventsFragment : Fragment() {

    private val viewModel: EventsViewModel by viewModels()

    /**
     * Created with the fragment rather than the view, so the same adapter is reattached each time
     * the view is recreated.
     */
    private val adapter = EventsAdapter(onItemClick = { _ -> }, onQuantityChangeClick = { _ -> })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)

        prepareView()
        prepareCalendar()
        prepareEventList()
    }

    private fun prepareEventList() {

        // The layout manager uses the RecyclerView's own context.
        requireView().findViewById<RecyclerView>(R.id.event_list).layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.event_list).context)
        requireView().findViewById<RecyclerView>(R.id.event_list).adapter = adapter

        viewModel.eventList.observe(viewLifecycleOwner, {
            // Each emission replaces the adapter's whole data set.
            adapter.data = it
        })

    }

    private fun prepareCalendar() {

        viewModel.eventMap.observe(viewLifecycleOwner, {
            requireView().findViewById<CalendarView>(R.id.calendar_view).events = it
        })
        // The tapped day, carrying its own events, goes straight to filterByDay.
        requireView().findViewById<CalendarView>(R.id.calendar_view).daySelectListener = {
            viewModel.filterByDay(it)
        }
        requireView().findViewById<CalendarView>(R.id.calendar_view).monthChangeListener = {
            viewModel.changeMonth(it)
        }
        // The list's BELOW rule is dropped so only this margin places it; a value of 300 puts the
        // list 300 pixels below its parent's top.
        requireView().findViewById<CalendarView>(R.id.calendar_view).monthHeightChange = { topMargin ->
            requireView().findViewById<RecyclerView>(R.id.event_list)?.let {
                // The cast assumes the list's parent is a RelativeLayout and throws otherwise.
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = topMargin
                params.removeRule(RelativeLayout.BELOW)
                // Reassigning layoutParams makes the view lay itself out again.
                it.layoutParams = params
            }
        }

    }

    private fun prepareView() {

        viewModel.error.observe(viewLifecycleOwner, {
            displayMessage(it)
        })

        // Set only while attached to an activity; otherwise the safe call skips it.
        activity?.title = "Events"

    }

}
