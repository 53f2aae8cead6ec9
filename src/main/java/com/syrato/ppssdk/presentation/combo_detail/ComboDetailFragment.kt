/*
 * Shows a combo product's detail screen: a list of ticket items, each able to open a time-slot
 * picker, plus cart and add-to-cart controls. The view model is built from the fragment arguments
 * and publishes detail, progress, cart count, button state and errors as LiveData, which
 * setupViewModels turns into view updates. The adapter's time-slot callback opens one
 * SelectTimeDialog at a time. It writes the chosen slot's id and a readable label into the item,
 * then asks the view model to check again and redraws the list. Broadcast receivers are registered
 * in onResume and removed in onPause, so they only act while the screen is resumed.
 */
package com.syrato.ppssdk.presentation.combo_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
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
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.ComboDetailViewModelFactory
import com.syrato.ppssdk.views.CartButton
import com.syrato.ppssdk.views.PPSToolbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ComboDetailFragment : Fragment() {

    /**
     * Non-null while a picker is showing; the dismiss listener clears it so a later tap can open a
     * new one.
     */
    internal var dialog: SelectTimeDialog? = null
    internal val viewModel by viewModels<ComboDetailViewModel> {
        // The factory gets the fragment arguments, or an empty Bundle when none were passed.
        ComboDetailViewModelFactory(
            arguments ?: Bundle()
        )
    }

    /**
     * On a session-expired broadcast the adapter refreshes and resets its items.
     */
    private val mSessionExpiredReceiver =
        KotlinBroadcastReceiver { _, _ ->
            adapter.refreshAndReset()
        }

    /**
     * Created together with the fragment and attached to the list in setupViews; item clicks
     * currently do nothing.
     */
    private val adapter = ComboDetailAdapter(
        onItemClick = {

        },
        onSelectTime = {
            if (dialog == null) {
                dialog = SelectTimeDialog(it.id, onDateSelected = { data ->
                    if (data is TimeSlot) {
                        // Here `it` is the adapter item that asked for a time, so the chosen slot
                        // is stored on that item.
                        it.selectedDateId = data.id
                        // Slot date comes as "yyyy-MM-dd" and is read and shown in the local zone
                        val parsedDate: Date? = try {
                            SimpleDateFormat(DateFormats.TIME_SLOT_DATE, Locale.US).apply {
                                timeZone = TimeZone.getDefault()
                            }.parse(data.date)
                        } catch (e: Exception) {
                            // A date that fails to parse is logged and becomes null, so no
                            // formatted date is produced.
                            e.printStackTrace()
                            null
                        }
                        val formattedDate = parsedDate?.let { localDate ->
                            SimpleDateFormat(DateFormats.EVENT_DISPLAY_DATE, Locale.US).apply {
                                timeZone = TimeZone.getDefault()
                            }.format(localDate)
                        }
                        // Start time comes as "HH:mm"; unparsable values fall back to 00:00
                        val (h, min) = try {
                            val parts = data.startTime.split(':')
                            // For example, "14:05" gives h = 14 and min = 5; a missing or
                            // non-numeric part throws and falls back to 0 and 0.
                            Pair(parts[0].toInt(), parts[1].toInt())
                        } catch (e: Exception) {
                            Pair(0, 0)
                        }
                        // Builds a 12-hour label: hours above 12 have 12 subtracted and hours from
                        // 12 up get PM. So "14:05" becomes "02:05 PM", "12:00" becomes "12:00 PM"
                        // and "00:30" becomes "00:30 AM".
                        it.selectedDate = "$formattedDate ${
                            "${
                                (if (h > 12) {
                                    (h - 12).toString().padStart(2, '0')
                                } else {
                                    h.toString().padStart(2, '0')
                                })
                            }:${min.toString().padStart(2, '0')} ${if (h >= 12) "PM" else "AM"}"
                        }"
                        // The view model checks the items again after a selection, and the whole
                        // list is then redrawn so the new label appears.
                        viewModel.check()
                        requireView().findViewById<RecyclerView>(R.id.pps_sdk_event_tickets_list).adapter?.notifyDataSetChanged()
                    }
                }, onDismissListener = {
                    dialog = null
                })
                // Shown through the child fragment manager, which ties the dialog to this
                // fragment.
                dialog?.show(childFragmentManager, "selectTimeDialog")
            }
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_combo_detail, container, false)
    }

    /**
     * The order matters: setupViews attaches the adapter and shows progress before the observers
     * start delivering data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(fragment = this)

        setupViews()

        setupListeners()

        setupViewModels()
    }

    override fun onResume() {
        super.onResume()
        // Each registration here is paired with an unregistration in onPause.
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
        requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = (
            PPSSDK.brand.location
        )
        val primaryColor = PPSSDK.brand.mainColor
        val addToCartButton: AppCompatButton? = requireView().findViewById(R.id.add_to_cart_button)
        addToCartButton?.setBackgroundColor(primaryColor)
        // Progress stays visible until the first detail value reaches its observer, which hides
        // it.
        showProgress()
    }

    private fun setupListeners() {
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLeftButtonClick = {
            activity?.onBackPressed()
        }

        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLocationClick {
            // Once a location is chosen, the toolbar label is read again from
            // PPSSDK.brand.location.
            displayLocationDialog(callback = {
                requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = (
                    PPSSDK.brand.location
                )
            })
        }

        requireView().findViewById<CartButton>(R.id.cart_button).setOnClickListener {
            Analytics.log(FirebaseEventLog.CartIcon())
            navigateTo(
                ComboDetailFragmentDirections.actionComboDetailFragmentToTicketingSdkCartFragment()
            )
        }

        requireView().findViewById<AppCompatButton>(R.id.add_to_cart_button)?.setOnClickListener {
            viewModel.addToCart()
        }
    }

    private fun setupViewModels() {
        viewModel.detail.observe(viewLifecycleOwner) {
            Analytics.log(FirebaseEventLog.ProductDetails(productId = it.id, productName = it.title))
            adapter.data = it
            // Each new detail replaces the adapter's data, runs the check again and ends the
            // loading state.
            viewModel.check()
            hideProgress()
        }

        viewModel.progress.observe(viewLifecycleOwner) {
            if (it) {
                showProgress()
            } else {
                hideProgress()
            }
        }

        viewModel.cartCount.observe(viewLifecycleOwner) {
            requireView().findViewById<CartButton>(R.id.cart_button).count = it
        }

        viewModel.refreshButton.observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatButton>(R.id.add_to_cart_button)?.isEnabled = it
            // A disabled button is also dimmed to half opacity, and an enabled one returns to full
            // opacity.
            requireView().findViewById<AppCompatButton>(R.id.add_to_cart_button).alpha = (if (it) 1f else 0.5f)
        }

        viewModel.error.observe(viewLifecycleOwner) {
            if (it.isNotBlank()) {
                displayMessage(message = it)
            }
            // The error is cleared after every emission; blank messages are cleared without being
            // shown.
            viewModel.clearErrorMessage()
        }
    }
}
