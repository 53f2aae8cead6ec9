/*
 * Shows a donation chooser with three preset amounts and a custom option, copies the view model's
 * selection and totals onto the views, and passes taps back to it. Setup runs in a fixed order
 * when the view is created: static labels and colours, then LiveData observers, then click and
 * picker listeners. The highlight state is kept in the fragment as lastSelected, which the
 * selectedDonation observer and selectDonateButton both read and reset. Paying hands the view
 * model a callback that opens the summary screen with the first name, last name and email it
 * supplies.
 */
package com.syrato.ppssdk.presentation.staff_donnation

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.presentation.payments.goBack
import com.syrato.ppssdk.utils.PriceHelper
import com.syrato.ppssdk.utils.enums.DonationType
import com.syrato.ppssdk.utils.view_models.providers.StaffDonateViewModelFactory

class StaffDonationFragment: Fragment() {

    /**
     * The factory always gets a Bundle, so it never receives null: an empty one is passed when the
     * fragment was created without arguments.
     */
    private val viewModel by viewModels<StaffDonationViewModel> {
        StaffDonateViewModelFactory(arguments ?: Bundle())
    }

    /**
     * The bg layout of the option currently drawn in the brand colour, or null when none is. It
     * belongs to the current view hierarchy and is reset to white before another option is
     * highlighted.
     */
    private var lastSelected: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.pps_sdk_dialog_donation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // prepareView runs first so labels and the picker's displayed values are in place before
        // observers write into the same views and listeners read picker indices.
        prepareView()
        setupViewModels()
        setupListeners()

    }

    private fun prepareView() {
        // The lookup is nullable, so a layout without this image view just skips the tint step.
        val imageView: ImageView? = requireView().findViewById(R.id.image)

        val color: Int = PPSSDK.brand.mainColor

        // SRC_ATOP keeps the image's shape and paints its opaque pixels in the brand colour.
        imageView?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))

        // Each preset option starts unselected, with a label from its DonationType amount and
        // brand-coloured text on a white background. The custom option uses a string resource
        // instead of an amount.
        requireView().findViewById<View>(R.id.five_dollars).findViewById<AppCompatTextView>(R.id.value).text =
            PriceHelper.formatPrice(DonationType.FIVE_DOLLARS.amount, false)

        requireView().findViewById<View>(R.id.five_dollars).findViewById<TextView?>(R.id.value)?.setTextColor(PPSSDK.brand.mainColor)

        requireView().findViewById<View>(R.id.five_dollars).findViewById<LinearLayout?>(R.id.bg)?.setBackgroundColor(Color.WHITE)

        requireView().findViewById<View>(R.id.ten_dollars).findViewById<AppCompatTextView>(R.id.value).text =
            PriceHelper.formatPrice(DonationType.TEN_DOLLARS.amount, false)

        requireView().findViewById<View>(R.id.ten_dollars).findViewById<TextView?>(R.id.value)?.setTextColor(PPSSDK.brand.mainColor)

        requireView().findViewById<View>(R.id.ten_dollars).findViewById<LinearLayout?>(R.id.bg)?.setBackgroundColor(Color.WHITE)

        requireView().findViewById<View>(R.id.twenty_dollars).findViewById<AppCompatTextView>(R.id.value).text =
            PriceHelper.formatPrice(DonationType.TWENTY_DOLLARS.amount, false)

        requireView().findViewById<View>(R.id.twenty_dollars).findViewById<TextView?>(R.id.value)?.setTextColor(PPSSDK.brand.mainColor)

        requireView().findViewById<View>(R.id.twenty_dollars).findViewById<LinearLayout?>(R.id.bg)?.setBackgroundColor(Color.WHITE)

        requireView().findViewById<View>(R.id.custom).findViewById<AppCompatTextView>(R.id.value).setText(R.string.pps_sdk_custom)

        requireView().findViewById<View>(R.id.custom).findViewById<TextView?>(R.id.value)?.setTextColor(PPSSDK.brand.mainColor)

        requireView().findViewById<View>(R.id.custom).findViewById<LinearLayout?>(R.id.bg)?.setBackgroundColor(Color.WHITE)

        // Picker indices 0 to 76 point into customValues, so it must hold at least 77 entries. The
        // picker shows formatted labels, while the listener below reads the raw value at the same
        // index.
        requireView().findViewById<NumberPicker>(R.id.customPicker).displayedValues =
            viewModel.customValues.map { PriceHelper.formatPrice(it.toString(), false) }.toTypedArray()

        requireView().findViewById<NumberPicker>(R.id.customPicker).minValue = 0

        requireView().findViewById<NumberPicker>(R.id.customPicker).maxValue = 76

    }

    private fun setupViewModels() {
        // Each observer rewrites its view on every emission, and the labels put fixed English text
        // before the formatted amount.
        viewModel.totalAmount.observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatTextView>(R.id.total).text = "Total: ${PriceHelper.formatPrice(it, false)}"
        }

        viewModel.donationAmount.observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatTextView>(R.id.donation).text = "Donate: ${PriceHelper.formatPrice(it, false)}"
        }

        // A null or blank custom value hides the custom amount line, but its text is still set
        // through formatPrice either way.
        viewModel.customValue.observe(viewLifecycleOwner) {
            requireView().findViewById<View>(R.id.custom).findViewById<AppCompatTextView>(R.id.custom_value).visibility =
                if (it.isNullOrBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            requireView().findViewById<View>(R.id.custom).findViewById<AppCompatTextView>(R.id.custom_value).text =
                PriceHelper.formatPrice(it, false)
        }

        viewModel.error.observe(viewLifecycleOwner) {
            displayMessage(it)
        }

        viewModel.selectedDonation.observe(viewLifecycleOwner) {
            when (it) {
                // With no selection, the highlight is removed from whichever option was drawn, the
                // reference is dropped and the picker is hidden.
                null -> {
                    lastSelected?.setBackgroundColor(Color.WHITE)
                    lastSelected?.findViewById<AppCompatTextView?>(R.id.value)?.setTextColor(PPSSDK.brand.mainColor)
                    lastSelected?.findViewById<AppCompatTextView?>(R.id.custom_value)?.setTextColor(PPSSDK.brand.mainColor)
                    lastSelected = null
                    requireView().findViewById<NumberPicker>(R.id.customPicker).visibility = View.GONE
                }
                // Each type maps to its container view, and selectDonateButton then finds that
                // container's bg, value and custom_value children.
                DonationType.FIVE_DOLLARS -> {
                    requireView().findViewById<View>(R.id.five_dollars).selectDonateButton()
                }
                DonationType.TEN_DOLLARS -> {
                    requireView().findViewById<View>(R.id.ten_dollars).selectDonateButton()
                }
                DonationType.TWENTY_DOLLARS -> {
                    requireView().findViewById<View>(R.id.twenty_dollars).selectDonateButton()
                }
                DonationType.CUSTOM -> {
                    requireView().findViewById<View>(R.id.custom).selectDonateButton()
                }
            }
        }

    }

    private fun setupListeners() {
        // newIndex is the new picker index, mapped back to the raw amount rather than the formatted
        // label.
        requireView().findViewById<NumberPicker>(R.id.customPicker).setOnValueChangedListener { _, _, newIndex ->
            viewModel.changeCustomValue(viewModel.customValues[newIndex])
        }

        // Preset taps hide the picker and the custom tap shows it. The highlight itself only
        // changes once selectedDonation emits.
        requireView().findViewById<View>(R.id.five_dollars)?.setOnClickListener {
            viewModel.changeDonateValue(DonationType.FIVE_DOLLARS)
            requireView().findViewById<NumberPicker>(R.id.customPicker).visibility = View.GONE
        }

        requireView().findViewById<View>(R.id.ten_dollars)?.setOnClickListener {
            viewModel.changeDonateValue(DonationType.TEN_DOLLARS)
            requireView().findViewById<NumberPicker>(R.id.customPicker).visibility = View.GONE
        }

        requireView().findViewById<View>(R.id.twenty_dollars).setOnClickListener {
            viewModel.changeDonateValue(DonationType.TWENTY_DOLLARS)
            requireView().findViewById<NumberPicker>(R.id.customPicker).visibility = View.GONE
        }

        requireView().findViewById<View>(R.id.custom).setOnClickListener {
            viewModel.changeDonateValue(DonationType.CUSTOM)
            requireView().findViewById<NumberPicker>(R.id.customPicker).visibility = View.VISIBLE
        }

        requireView().findViewById<AppCompatTextView>(R.id.pay_button).setOnClickListener {
            // Navigation happens only if makeRequest invokes the callback, which passes the
            // donor's first name, last name and email on to the summary screen.
            viewModel.makeRequest { fName, lName, email ->
                val action =
                    StaffDonationFragmentDirections.actionStaffDonationFragmentToSummaryFragment(fName, lName, email)

                navigateTo(action)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            goBack(true)
        }
    }

    // Selecting the already highlighted option clears the selection
    private fun View.selectDonateButton() {
        // The previous highlight is cleared first, so at most one option is coloured at a time.
        lastSelected?.setBackgroundColor(Color.WHITE)
        lastSelected?.findViewById<AppCompatTextView>(R.id.value)?.setTextColor(PPSSDK.brand.mainColor)
        lastSelected?.findViewById<AppCompatTextView>(R.id.custom_value)?.setTextColor(PPSSDK.brand.mainColor)

        // The views are compared by identity. For example, with five highlighted, selecting ten
        // whitens five and colours ten. Selecting ten again whitens it and leaves lastSelected
        // null, so no option is highlighted.
        if (lastSelected != findViewById<LinearLayout>(R.id.bg)) {
            lastSelected = findViewById(R.id.bg)

            findViewById<LinearLayout>(R.id.bg).setBackgroundColor(PPSSDK.brand.mainColor)
            findViewById<AppCompatTextView>(R.id.custom_value).setTextColor(Color.WHITE)
            findViewById<AppCompatTextView>(R.id.value).setTextColor(Color.WHITE)

        } else {
            lastSelected = null
        }
    }

}
