/*
 * Shows a full-screen delivery-address form and hands the entered values to the caller as a
 * DeliveryAddressModel. onCreate inflates the layout and then wires the buttons and applies the
 * brand color from PPSSDK.brand.mainColor to the save button, the back controls and the save
 * checkbox. Pressing save runs validateAndBack, which marks each blank required field with an
 * error. Only when all required fields are filled does it call the listener with every field read
 * back from the layout. The two back controls call dismiss; the save path does not.
 */
package com.syrato.ppssdk.presentation.cart.delivery

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

import com.google.android.material.textfield.TextInputLayout
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cart.DeliveryAddressModel
import com.syrato.ppssdk.utils.analytics.Analytics

/**
 * The listener receives the address only after the first name, last name, city and postal code all
 * pass the non-blank check; it is never called with partial data.
 */
class DeliveryAddressDialog(
    context: Context,
    val listener: (model: DeliveryAddressModel) -> Unit
) : Dialog(context, R.style.DeliveryDialogStyle) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logScreen(this)
        // setContentView has to run before initListeners and setupColors, because they look views
        // up by id with safe calls, and without a layout those calls would quietly do nothing.
        setContentView(R.layout.pps_sdk_dialog_delivery_address)

        initListeners()
        setupColors()
    }

    private fun initListeners() {
        // GO BACK
        findViewById<AppCompatButton>(R.id.go_back_btn)?.setOnClickListener {
            dismiss()
        }

        findViewById<AppCompatImageView>(R.id.back_btn)?.setOnClickListener {
            dismiss()
        }

        // SAVE
        findViewById<AppCompatButton>(R.id.save_btn)?.setOnClickListener {
            // Saving runs validation first; the listener is reached only from inside
            // validateAndBack.
            validateAndBack()
        }
    }


    /**
     * Reads the brand main color once per view, so a brand change after the dialog is created is
     * not picked up until it is recreated.
     */
    private fun setupColors() {
        // SAVE BUTTON: main color, reduced to 80% alpha while pressed
        findViewById<AppCompatButton>(R.id.save_btn)?.let { button ->
            val mainColor = PPSSDK.brand.mainColor
            // The pressed state keeps the RGB channels and drops alpha by a fifth, truncated: an
            // opaque color with alpha 255 becomes 255 - 51 = 204 when pressed.
            val alpha = Color.alpha(mainColor)
            ViewCompat.setBackgroundTintList(button, ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_pressed)
                ),
                intArrayOf(
                    mainColor,
                    Color.argb(alpha - (alpha * 0.2f).toInt(), Color.red(mainColor), Color.green(mainColor),
                        Color.blue(mainColor))
                )
            ))
        }
        // GO BACK BUTTON
        findViewById<TextView>(R.id.go_back_btn)?.setTextColor(PPSSDK.brand.mainColor)
        // SRC_ATOP paints the brand color over the icon's opaque pixels only, so its transparent
        // background stays clear.
        findViewById<AppCompatImageView>(R.id.back_btn)?.setColorFilter(PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP))
        // CHECKBOX
        setAppCompatCheckBoxColors(
            findViewById<AppCompatCheckBox>(R.id.save_check_box),
            PPSSDK.brand.mainColor,
            PPSSDK.brand.mainColor
        )
    }

    /**
     * Every required field is checked in turn, with no early return, so all missing fields show
     * their errors together, and fields that are now valid have an earlier error cleared.
     */
    private fun validateAndBack() {
        // VALIDATION
        var isError = false
        // F NAME

        if (findViewById<TextInputLayout>(R.id.f_name_til)?.editText?.text.isNullOrBlank()) {
            // isNullOrBlank treats whitespace-only input as empty; the text that is passed on
            // later is not trimmed.
            isError = true
            findViewById<TextInputLayout>(R.id.f_name_til)?.error = getString(R.string.pps_sdk_enter_first_name_error)
        } else findViewById<TextInputLayout>(R.id.f_name_til)?.error = null

        // L NAME
        if (findViewById<TextInputLayout>(R.id.l_name_til)?.editText?.text.isNullOrBlank()) {
            isError = true
            findViewById<TextInputLayout>(R.id.l_name_til)?.error = getString(R.string.pps_sdk_enter_last_name_error)
        } else findViewById<TextInputLayout>(R.id.l_name_til)?.error = null

        // CITY
        if (findViewById<TextInputLayout>(R.id.city_til)?.editText?.text.isNullOrBlank()) {
            isError = true
            findViewById<TextInputLayout>(R.id.city_til)?.error = getString(R.string.pps_sdk_enter_city_error)
        } else findViewById<TextInputLayout>(R.id.city_til)?.error = null

        // POSTAL CODE
        if (findViewById<TextInputLayout>(R.id.postal_code_til)?.editText?.text.isNullOrBlank()) {
            isError = true
            findViewById<TextInputLayout>(R.id.postal_code_til)?.error = getString(R.string.pps_sdk_enter_postal_code_error)
        } else findViewById<TextInputLayout>(R.id.postal_code_til)?.error = null

        if (!isError) {
            // Address lines, phone and other information are optional: they are not validated and
            // become an empty string if their view or text is missing. The checkbox falls back to
            // false in the same way.
            listener(
                DeliveryAddressModel(
                    findViewById<TextInputLayout>(R.id.f_name_til)?.editText?.text?.toString() ?: "",
                    findViewById<TextInputLayout>(R.id.l_name_til)?.editText?.text?.toString() ?: "",
                    findViewById<TextInputLayout>(R.id.address1_til)?.editText?.text?.toString() ?: "",
                    findViewById<TextInputLayout>(R.id.address2_til)?.editText?.text?.toString() ?: "",
                    findViewById<TextInputLayout>(R.id.city_til)?.editText?.text?.toString() ?: "",
                    findViewById<TextInputLayout>(R.id.postal_code_til)?.editText?.text?.toString() ?: "",
                    findViewById<TextInputLayout>(R.id.phone_til)?.editText?.text?.toString() ?: "",
                    findViewById<TextInputLayout>(R.id.other_information_til)?.editText?.text?.toString() ?: "",
                    findViewById<AppCompatCheckBox>(R.id.save_check_box)?.isChecked ?: false
                )
            )
        }
    }

    /**
     * Local helper because Dialog has no getString of its own; it returns null only if the
     * resources lookup yields null, which the error setters accept.
     */
    private fun getString(resId: Int): String? {
        return context.resources?.getString(resId)
    }

    /**
     * Index 0 of states pairs with index 0 of colors, and the negative attribute means "not
     * checked", so the first color applies to unchecked boxes and the second to checked ones.
     */
    fun setAppCompatCheckBoxColors(checkBox: AppCompatCheckBox, uncheckedColor: Int, checkedColor: Int) {
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        val colors = intArrayOf(
            uncheckedColor,
            checkedColor
        )


        checkBox.supportButtonTintList = ColorStateList(states, colors)
    }
}
