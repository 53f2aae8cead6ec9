/*
 * Shows a donation chooser with three fixed amounts and a custom amount picked from a
 * NumberPicker, and shows the total and the donation lines supplied by a view model. onViewCreated
 * styles the option rows and fills the picker, then attaches the LiveData observers, then the
 * click handlers. Clicks only report a DonationType to the view model and set the picker's
 * visibility. The highlight changes only when selectedDonation emits, which routes the matching
 * row to selectDonateButton, and lastSelected holds the highlight state between emissions. Paying
 * hands control to viewModel.makeRequest, which navigates to the payment summary with
 * viewModel.card.
 */
package com.syrato.ppssdk.presentation.donnation

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.widget.AppCompatImageView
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
import com.syrato.ppssdk.utils.view_models.providers.DonateViewModelFactory

internal class DonationFragment : Fragment() {
    /**
     * Holds the bg layout of the highlighted row, not the row itself, or null when nothing is
     * highlighted.
     */
    private var lastSelected: View? = null
    /**
     * Built by the factory from the fragment arguments, or from an empty Bundle when there are
     * none.
     */
    private val viewModel: DonationViewModel by viewModels { DonateViewModelFactory(arguments ?: Bundle()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.pps_sdk_dialog_donation, container, false)

    /**
     * Observers come after prepareView, so a value LiveData already holds is delivered to views
     * that are already styled. Handlers come last, so no click can reach the view model before the
     * observers exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareView()
        setupViewModels()
        setupListeners()
    }

    /**
     * Each option row is an included layout with value, custom_value and bg children. All four
     * rows start unselected: brand-colored text on a white background.
     */
    private fun prepareView() {
        // SRC_ATOP paints the brand color only where the image is opaque, so its shape is kept.
        view!!.findViewById<AppCompatImageView>(R.id.image)
            ?.setColorFilter(
                PorterDuffColorFilter(
                    PPSSDK.brand.mainColor,
                    PorterDuff.Mode.SRC_ATOP
                )
            )

        view!!.findViewById<View>(R.id.five_dollars)
            .findViewById<AppCompatTextView>(R.id.value)
            .text = PriceHelper.formatPrice(DonationType.FIVE_DOLLARS.amount, false)

        view!!.findViewById<View>(R.id.five_dollars)
            .findViewById<AppCompatTextView>(R.id.value)
            ?.setTextColor(PPSSDK.brand.mainColor)

        view!!.findViewById<View>(R.id.five_dollars)
            .findViewById<LinearLayout>(R.id.bg)
            ?.setBackgroundColor(Color.WHITE)

        view!!.findViewById<View>(R.id.ten_dollars)
            .findViewById<AppCompatTextView>(R.id.value)
            .text = PriceHelper.formatPrice(DonationType.TEN_DOLLARS.amount, false)

        view!!.findViewById<View>(R.id.ten_dollars)
            .findViewById<AppCompatTextView>(R.id.value)
            ?.setTextColor(PPSSDK.brand.mainColor)

        view!!.findViewById<View>(R.id.ten_dollars)
            .findViewById<LinearLayout>(R.id.bg)
            ?.setBackgroundColor(Color.WHITE)

        view!!.findViewById<View>(R.id.twenty_dollars)
            .findViewById<AppCompatTextView>(R.id.value)
            .text = PriceHelper.formatPrice(DonationType.TWENTY_DOLLARS.amount, false)

        view!!.findViewById<View>(R.id.twenty_dollars)
            .findViewById<AppCompatTextView>(R.id.value)
            ?.setTextColor(PPSSDK.brand.mainColor)

        view!!.findViewById<View>(R.id.twenty_dollars)
            .findViewById<LinearLayout>(R.id.bg)
            ?.setBackgroundColor(Color.WHITE)


        view!!.findViewById<View>(R.id.custom)
            .findViewById<AppCompatTextView>(R.id.value)
            .setText(R.string.pps_sdk_custom)

        view!!.findViewById<View>(R.id.custom)
            .findViewById<AppCompatTextView>(R.id.value)
            ?.setTextColor(PPSSDK.brand.mainColor)

        view!!.findViewById<View>(R.id.custom)
            .findViewById<LinearLayout>(R.id.bg)
            ?.setBackgroundColor(Color.WHITE)

        // Picker position i shows customValues[i] formatted as a price. The change listener relies
        // on this index mapping to read the chosen value back.
        view!!.findViewById<NumberPicker>(R.id.customPicker)
            .displayedValues = viewModel.customValues.map { PriceHelper.formatPrice(it.toString(), false) }.toTypedArray()

        // The fixed range 0..76 gives 77 positions, each an index into customValues and into
        // displayedValues.
        view!!.findViewById<NumberPicker>(R.id.customPicker).minValue = 0
        view!!.findViewById<NumberPicker>(R.id.customPicker).maxValue = 76
    }

    private fun setupViewModels() {
        viewModel.totalAmount.observe(viewLifecycleOwner) {
            view!!.findViewById<AppCompatTextView>(R.id.total).text = "Total: ${PriceHelper.formatPrice(it, false)}"
        }
        viewModel.donationAmount.observe(viewLifecycleOwner) {
            view!!.findViewById<AppCompatTextView>(R.id.donation).text = "Donate: ${PriceHelper.formatPrice(it, false)}"
        }
        // The custom row's secondary text is hidden when the custom value is null or blank, and
        // shown otherwise.
        viewModel.customValue.observe(viewLifecycleOwner) {
            view!!.findViewById<View>(R.id.custom)
                .findViewById<AppCompatTextView>(R.id.custom_value)
                .visibility = if (it.isNullOrBlank()) View.GONE else View.VISIBLE

            view!!.findViewById<View>(R.id.custom)
                .findViewById<AppCompatTextView>(R.id.custom_value)
                .text = PriceHelper.formatPrice(it, false)
        }
        viewModel.error.observe(viewLifecycleOwner) { this@DonationFragment.displayMessage(it) }
        // Each known type highlights its own row. Any other value clears the highlight and hides
        // the picker.
        viewModel.selectedDonation.observe(viewLifecycleOwner) { type ->
            when (type) {
                DonationType.FIVE_DOLLARS -> this@DonationFragment
                    .view!!
                    .findViewById<View>(R.id.five_dollars)
                    .run(this@DonationFragment::selectDonateButton)
                DonationType.TEN_DOLLARS -> this@DonationFragment
                    .view!!
                    .findViewById<View>(R.id.ten_dollars)
                    .run(this@DonationFragment::selectDonateButton)
                DonationType.TWENTY_DOLLARS -> this@DonationFragment
                    .view!!
                    .findViewById<View>(R.id.twenty_dollars)
                    .run(this@DonationFragment::selectDonateButton)
                DonationType.CUSTOM -> this@DonationFragment
                    .view!!
                    .findViewById<View>(R.id.custom)
                    .run(this@DonationFragment::selectDonateButton)
                else -> {
                    // lastSelected is a bg layout, so the text recoloring only finds value and
                    // custom_value when they sit inside bg.
                    lastSelected?.setBackgroundColor(Color.WHITE)
                    lastSelected?.findViewById<AppCompatTextView>(R.id.value)?.setTextColor(PPSSDK.brand.mainColor)
                    lastSelected?.findViewById<AppCompatTextView>(R.id.custom_value)?.setTextColor(PPSSDK.brand.mainColor)
                    lastSelected = null
                    this@DonationFragment.view!!.findViewById<NumberPicker>(R.id.customPicker).visibility = View.GONE
                }
            }
        }
    }

    private fun setupListeners() {
        // Converts the picker's new index back to an amount through the same customValues list
        // used for displayedValues.
        view!!.findViewById<NumberPicker>(R.id.customPicker).setOnValueChangedListener { _, _, newValue ->
            viewModel.changeCustomValue(viewModel.customValues[newValue])
        }

        // The fixed amounts hide the custom picker. Only the custom row's handler makes it
        // visible.
        view!!.findViewById<View>(R.id.five_dollars)?.setOnClickListener {
            viewModel.changeDonateValue(DonationType.FIVE_DOLLARS)
            view!!.findViewById<NumberPicker>(R.id.customPicker).visibility = View.GONE
        }

        view!!.findViewById<View>(R.id.ten_dollars)?.setOnClickListener {
            viewModel.changeDonateValue(DonationType.TEN_DOLLARS)
            view!!.findViewById<NumberPicker>(R.id.customPicker).visibility = View.GONE
        }

        view!!.findViewById<View>(R.id.twenty_dollars).setOnClickListener {
            viewModel.changeDonateValue(DonationType.TWENTY_DOLLARS)
            view!!.findViewById<NumberPicker>(R.id.customPicker).visibility = View.GONE
        }

        view!!.findViewById<View>(R.id.custom).setOnClickListener {
            viewModel.changeDonateValue(DonationType.CUSTOM)
            view!!.findViewById<NumberPicker>(R.id.customPicker).visibility = View.VISIBLE
        }

        view!!.findViewById<AppCompatTextView>(R.id.pay_button).setOnClickListener {
            // Navigation runs only if the view model invokes this callback. viewModel.card is read
            // when the callback runs, not when the button is clicked.
            viewModel
                .makeRequest {
                    navigateTo(
                        DonationFragmentDirections
                            .actionDonationFragmentToPaymentSummaryFragment(
                                viewModel.card
                            )
                    )

                }
        }

        view!!.findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            goBack(true)
        }
    }

    // Selecting the already highlighted button clears the highlight
    private fun selectDonateButton(parent: View) {
        // The previous highlight is always reset first, so at most one row is colored at any time.
        lastSelected?.setBackgroundColor(Color.WHITE)
        lastSelected?.findViewById<AppCompatTextView>(R.id.value)?.setTextColor(PPSSDK.brand.mainColor)
        lastSelected?.findViewById<AppCompatTextView>(R.id.custom_value)?.setTextColor(PPSSDK.brand.mainColor)
        // Example: with no highlight, selecting five dollars colors its bg and stores it.
        // Selecting five dollars again resets it, finds the same bg, and sets lastSelected to
        // null, so no row is highlighted. Selecting ten dollars next resets five dollars and
        // highlights ten dollars.
        if (lastSelected != parent.findViewById<LinearLayout>(R.id.bg)) {
            lastSelected = parent.findViewById<LinearLayout>(R.id.bg)
            parent
                .findViewById<LinearLayout>(R.id.bg)
                .setBackgroundColor(PPSSDK.brand.mainColor)
            // These calls are not null-safe, so every row passed here must contain custom_value
            // and value views, not only the custom row.
            parent
                .findViewById<AppCompatTextView>(R.id.custom_value)
                .setTextColor(Color.WHITE)
            parent
                .findViewById<AppCompatTextView>(R.id.value)
                .setTextColor(Color.WHITE)
        } else {
            lastSelected = null
        }
    }
}
