/*
 * Shows a dialog where the user picks a date and then a time slot for one product, and hands the
 * chosen slot back through a callback. A view model built for the product id supplies the slots
 * and errors as observable data. The date picker's adapter holds entries that each carry their own
 * list of times, and choosing a date refills the time picker's adapter from that list. Every
 * picker change stores the current choice in the view model's selectedItem, which the pay button
 * later reads.
 */
package com.syrato.ppssdk.presentation.select_time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.models.time.PickerModel
import com.syrato.ppssdk.utils.BaseRootDialogFragment
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.views.CustomProgressView
import com.syrato.ppssdk.views.picker.CustomPickerView
import com.syrato.ppssdk.views.picker.PickerAdapter
import com.syrato.ppssdk.views.picker.PickerListItem
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * onDateSelected runs only from the pay button; onDismissListener is passed straight to the base
 * dialog class.
 */
class SelectTimeDialog(
    private val productId: String,
    private val onDateSelected: (selectedTime: PickerListItem) -> Unit,
    onDismissListener: () -> Unit
) : BaseRootDialogFragment(onDismissListener), CoroutineScope {

    /**
     * The view model is scoped to this fragment, and the factory gives it the product id to load
     * slots for.
     */
    private val viewModel: TimeSlotViewModel by viewModels { TimeSlotViewModelFactory(productId) }

    private val job: CompletableJob = SupervisorJob()

    /**
     * Coroutines launched from this scope run on the IO dispatcher, and because the job is a
     * SupervisorJob, one failed child does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private val dateAdapter = PickerAdapter()
    private val timeAdapter = PickerAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.log(FirebaseEventLog.TimeSlot(productId))
        setStyle(STYLE_NO_TITLE, R.style.SelectTimeDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_dialog_select_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        // Listeners and adapters are attached before observing, so the first slot emission already
        // finds adapters on both pickers.
        setupListeners()
        setupView()
        setupViewModel()
    }

    private fun setupViewModel() {
        viewModel.error.observe(viewLifecycleOwner, Observer { error ->
            displayMessage(error)
        })

        viewModel.timeSlots.observe(viewLifecycleOwner, Observer { timeSlots ->
            dateAdapter.items = timeSlots
            // The first part of the pair is the closest date entry, which may be null, and the
            // second is an index into that entry's times.
            val closestTime = viewModel.findClosestTime()

            // Without a closest date the first entry is used
            val datePosition = closestTime.first?.let { timeSlots.indexOf(it) } ?: 0

            // Picker positions sit one above list indices, so a closest date at index 2 is
            // selected with position 3.
            requireView().findViewById<CustomPickerView>(R.id.date_picker)
                .selectPosition(datePosition + 1, false)

            // With no closest date, the first date's times are shown.
            timeAdapter.items = closestTime.first?.times ?: timeSlots.getOrNull(0)?.times
            viewModel.selectedItem =
                closestTime.first?.times?.getOrNull(closestTime.second)

            requireView().findViewById<CustomPickerView>(R.id.time_picker)
                .selectPosition(closestTime.second + 1)

            requireView().findViewById<CustomProgressView>(R.id.progress)
                .visibility = View.GONE
        })
    }

    private fun setupView() {
        content?.startAnimation(enterAnimation)
        requireView().findViewById<CustomPickerView>(R.id.date_picker).adapter = dateAdapter
        requireView().findViewById<CustomPickerView>(R.id.time_picker).adapter = timeAdapter
    }

    private fun setupListeners() {
        // Choosing a date swaps in its times and resets the selection to the first time, at picker
        // position 1.
        requireView().findViewById<CustomPickerView>(R.id.date_picker).onItemSelected = { listItem ->
            if (listItem is PickerModel) {
                timeAdapter.items = listItem.times
                viewModel.selectedItem =
                    listItem.times?.getOrNull(0)
                (requireView().findViewById<CustomPickerView>(R.id.time_picker))
                    .selectPosition(1)
            }
        }

        requireView().findViewById<CustomPickerView>(R.id.time_picker).onItemSelected = { listItem ->
            viewModel.selectedItem = listItem
        }

        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            content?.startAnimation(exitAnimation)
        }

        // Nothing happens until a time is selected. After that, the choice is logged, passed to
        // the caller and the exit animation starts.
        requireView().findViewById<AppCompatTextView>(R.id.pay_button).setOnClickListener {
            viewModel.selectedItem?.let {
                Analytics.log(FirebaseEventLog.TimeSlotUpdated(productId, it.id))
                onDateSelected.invoke(it)
                content?.startAnimation(exitAnimation)
            }
        }
    }

}
