/*
 * Shows one event's tickets in a RecyclerView, fed by a ProductDetailViewModel that is built from
 * the event id in the navigation arguments. onCreate must set eventId before the lazily created
 * viewModel is first read, because the factory captures it. LiveData observers push the event
 * detail, cart count, lock and unlock refreshes and errors into the adapter and the views. The
 * adapter's time callback opens a SelectTimeDialog; the chosen slot is parsed as UTC, reformatted
 * in the device time zone and stored on the ticket. Receivers are registered in onResume and
 * removed in onPause, so they act only while the screen is in front.
 */
package com.syrato.ppssdk.presentation.product_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayLocationDialog
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.hideProgress
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.extensions.showProgress
import com.syrato.ppssdk.models.time.TimeSlot
import com.syrato.ppssdk.presentation.select_time.SelectTimeDialog
import com.syrato.ppssdk.utils.DateFormats
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver
import com.syrato.ppssdk.utils.ToolbarButton
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.EventDetailViewModelFactory
import com.syrato.ppssdk.views.CartButton
import com.syrato.ppssdk.views.PPSToolbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ProductDetailFragment : Fragment() {

    private val viewModel: ProductDetailViewModel by viewModels {
        EventDetailViewModelFactory(eventId)
    }

    private lateinit var eventId: String

    /**
     * When the session expires, the adapter's ticket state is refreshed and reset.
     */
    private val mSessionExpiredReceiver = KotlinBroadcastReceiver { _, _ ->
        adapter.refreshAndReset()
    }

    /**
     * While a dialog is showing, this is non-null, so repeated taps do not open a second one; the
     * dismiss listener sets it back to null.
     */
    var dialog : SelectTimeDialog?=null
    /**
     * The adapter takes three lambdas: the first does nothing here, the second handles a ticket's
     * time selection, and the third handles toolbar buttons.
     */
    private val adapter = ProductDetailAdapter(
        { _ -> },
        { ticket ->
            if (dialog == null){
                dialog = SelectTimeDialog(ticket.id,onDateSelected = { timeSlot ->
                    if (timeSlot is TimeSlot){
                        // The ticket object is changed in place, so the adapter sees the new
                        // values without a new list.
                        ticket.selectedDateId = timeSlot.id
                        // Date and time are joined with one space, so the text must match
                        // DateFormats.ISO_FORMAT as a whole or parsing fails.
                        val dateString = timeSlot.startDate+" "+timeSlot.startTime
                        val timeZone = TimeZone.getTimeZone("UTC") // Set time zone to UTC
                        var startDate: Date? = null

                        try {
                            // Parse the input date string into a Date object
                            val dateFormat = SimpleDateFormat(DateFormats.ISO_FORMAT, Locale.US)
                            dateFormat.timeZone = timeZone
                            // If parsing throws, startDate stays null and both formatted values
                            // below fall back.
                            startDate = dateFormat.parse(dateString)
                        } catch (e: Exception) {
                            e.printStackTrace() // Handle parsing exception
                        }

                        // Convert the parsed start date to a user-friendly format
                        var formattedDate: String? = null
                        // The parsed instant was read as UTC and is printed in the device's
                        // default zone, so the shown time is local.
                        if (startDate != null) {
                            // Define a new date format for user readability
                            val outputFormat = SimpleDateFormat(DateFormats.EVENT_DISPLAY_FULL_DATE, Locale.US)
                            outputFormat.timeZone = TimeZone.getDefault() // Set to default timezone
                            formattedDate = outputFormat.format(startDate)
                        }
                        // Set to null when parsing failed.
                        ticket.selectedDate = formattedDate

                        // This repeats the formatting with an empty-string fallback, because
                        // addTimeSlot receives a non-null string even when parsing failed.
                        formattedDate = if (startDate != null) {
                            // Define a new date format for user readability
                            val outputFormat = SimpleDateFormat(DateFormats.EVENT_DISPLAY_FULL_DATE, Locale.US)
                            outputFormat.timeZone = TimeZone.getDefault() // Set to default timezone
                            outputFormat.format(startDate) ?: ""
                        } else ""

                        ticket.addTimeSlot(formattedDate,timeSlot.id)

                        // The ticket was changed in place, so the list is told to redraw.
                        requireView().findViewById<RecyclerView>(R.id.pps_sdk_event_tickets_list)
                            .adapter?.notifyDataSetChanged()
                    }

                },onDismissListener = {
                    dialog = null
                })
                // Shown through childFragmentManager, so the dialog's lifetime is tied to this
                // fragment.
                dialog?.show(childFragmentManager, "selectTimeDialog")
            }
        },
        { button ->
            when (button) {
                ToolbarButton.BACK -> activity?.onBackPressed()
                else -> Unit
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, an empty Bundle is passed to fromBundle instead of null.
        val args = arguments ?: Bundle()
        val navArgs = ProductDetailFragmentArgs.fromBundle(args)
        eventId = navArgs.eventId
        // This is the first read of viewModel, which creates it with the eventId set just above.
        viewModel.item = navArgs.item
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.pps_sdk_fragment_event_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        setupViews()
        setupListeners()
        setupViewModels()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister calls in onPause, so each resume registers once.
        viewModel.registerReceivers(activity)
        mSessionExpiredReceiver.register(activity, IntentAction.SESSION_EXPIRED)
    }

    override fun onPause() {
        super.onPause()
        viewModel.unregisterReceivers(activity)
        mSessionExpiredReceiver.unregister(activity)
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.pps_sdk_event_tickets_list).adapter = adapter
        requireView().findViewById<PPSToolbar>(R.id.toolbar).showBackButton = true
        requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = PPSSDK.brand.location

        // The spinner stays until the first detail emission calls hideProgress.
        showProgress()
    }

    private fun setupListeners() {
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLeftButtonClick = { activity?.onBackPressed() }
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLocationClick {
            displayLocationDialog {
                // After the location dialog's callback, the toolbar name is read again from
                // PPSSDK.brand.
                requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = PPSSDK.brand.location
            }
        }

        requireView().findViewById<CartButton>(R.id.cart_button).setOnClickListener {
            Analytics.log(FirebaseEventLog.CartIcon())
            navigateTo(ProductDetailFragmentDirections.actionEventDetailFragmentToTicketingSdkCartFragment())
        }
    }

    private fun setupViewModels() {
        viewModel.detail.observe(viewLifecycleOwner, {
            Analytics.log(FirebaseEventLog.ProductDetails(it.id,it.title))
            // The !! throws if detail ever emits null.
            adapter.data = it!!
            hideProgress()
        })

        viewModel.cartCount.observe(viewLifecycleOwner, {
            requireView().findViewById<CartButton>(R.id.cart_button).count = it
        })

        viewModel.refreshUnlocked.observe(viewLifecycleOwner, {
            adapter.refreshUnlock(it)
        })

        viewModel.refreshLocked.observe(viewLifecycleOwner, {
            adapter.refreshLock(it)
        })

        viewModel.error.observe(viewLifecycleOwner, {
            displayMessage(it)
            // After an error message, the adapter is reset so it does not keep a half-applied
            // selection.
            adapter.refreshAndReset()
        })

        PPSSDK.favoriteManager.updatedFavorites.observe(viewLifecycleOwner, { events ->
            if (events.isNotEmpty()) {
                adapter.refreshFavorite()
            }
        })
    }
}
