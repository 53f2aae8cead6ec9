/*
 * Branded toolbar view that inflates its own layout, tints its background, title, logo and icons
 * from PPSSDK.brand, and exposes properties that toggle child visibility. The title, locationName
 * and showBackButton setters queue their work with post, so their effects appear only after
 * pending UI messages run, while hideCartButton applies at once. Clicks on the back and location
 * buttons call nullable callbacks that are read at click time, so they can be assigned after
 * construction.
 */
package com.syrato.ppssdk.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.brandNavLogoImage
import com.syrato.ppssdk.extensions.brandView

class PPSToolbar : RelativeLayout {

    private val haveLogo: Boolean get() = true

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.pps_sdk_toolbar, this, true)
        val logo = findViewById<ImageView>(R.id.navigation_logo)
        // Initial state only; the title setter later hides the logo whenever the title is not
        // blank.
        logo.visibility = if (this.haveLogo) View.VISIBLE else View.GONE

        val brand = PPSSDK.brand
        this.setBackgroundColor(brand.navBarBgColor)
        findViewById<AppCompatTextView?>(R.id.navigation_title).brandView()
        findViewById<ImageView?>(R.id.navigation_logo).brandNavLogoImage()
        findViewById<AppCompatImageView?>(R.id.back_button)?.apply {
            this.colorFilter = PorterDuffColorFilter(brand.mainColor, PorterDuff.Mode.SRC_ATOP)
        }
        findViewById<AppCompatImageView?>(R.id.menu_button)?.apply {
            this.colorFilter = PorterDuffColorFilter(brand.mainColor, PorterDuff.Mode.SRC_ATOP)
        }
        // Goes through the posted setter, so the location text and visibility are applied after
        // construction finishes.
        this.locationName = PPSSDK.brand.location
        findViewById<AppCompatImageView>(R.id.back_button).apply {
            // The callback is looked up on each click, so a null callback makes the click do
            // nothing.
            setOnClickListener {
                onLeftButtonClick?.invoke()
            }
        }
        findViewById<AppCompatTextView>(R.id.location_button).setOnClickListener {
            this.onLocationButtonClick?.invoke()
        }
    }

    var title: String = ""
        set(value) {
            field = value
            // Each posted runnable captures its own value, so two quick assignments apply in order
            // and the last one wins.
            post {
                // Logo and title are alternatives: title "" shows the logo, title "Menu" hides it.
                findViewById<ImageView?>(R.id.navigation_logo)
                    ?.let { logo ->
                        logo.visibility = if (this.haveLogo && value.isBlank()) View.VISIBLE else View.GONE
                    }
                findViewById<AppCompatTextView?>(R.id.navigation_title)
                    ?.let {
                        it.text = value
                    }
            }

        }

    var locationName: String
        get() = findViewById<AppCompatTextView>(R.id.location_button).text.toString()
        set(value) {
            post {
                findViewById<AppCompatTextView>(R.id.location_button).apply {
                    text = value
                }
                // This setter can reveal the button but never hides it; with a blank
                // selectedLocationId the button keeps its current visibility.
                if (PPSSDK.selectedLocationId.isNotBlank()) {
                    findViewById<AppCompatTextView>(R.id.location_button).apply {
                        this.visibility = View.VISIBLE
                    }
                }
            }
        }

    /**
     * The getter checks only the cart button, while the setter hides or shows the cart button and
     * timer together.
     */
    var hideCartButton: Boolean
        get() = !(findViewById<CartButton>(R.id.cart_button).visibility == View.VISIBLE)
        set(value) {
            findViewById<CartButton>(R.id.cart_button).apply {
                visibility = if (value) View.GONE else View.VISIBLE
            }
            findViewById<CartTimerView>(R.id.cart_timer).apply {
                visibility = if (value) View.GONE else View.VISIBLE
            }
        }


    /**
     * The getter reads back_button directly, so right after a set, before the posted change runs,
     * it still returns the old state.
     */
    var showBackButton: Boolean
        get() {
            val view = findViewById<AppCompatImageView>(R.id.back_button)
            return view.visibility == View.VISIBLE
        }
        set(value) {
            post {
                // Menu and back buttons are mutually exclusive: true shows back and hides menu.
                findViewById<AppCompatImageView>(R.id.menu_button).visibility =
                    if (value) View.GONE else View.VISIBLE
                findViewById<AppCompatImageView>(R.id.back_button).visibility =
                    if (value) View.VISIBLE else View.GONE
            }
        }


    var onLeftButtonClick: (() -> Unit)? = null
    var onLocationButtonClick: (() -> Unit)? = null

    fun onLeftClick(callback: () -> Unit) {
        onLeftButtonClick = callback
    }

    fun onLocationClick(callback: () -> Unit) {
        onLocationButtonClick = callback
    }
}
