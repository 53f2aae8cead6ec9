/*
 * Applies the SDK's brand colours and fixed grey resources to views, mostly by installing
 * ColorStateList tints or PorterDuff colour filters. Colours come either from PPSSDK.brand, read
 * at the moment of each call, or from the caller. Most extensions accept a null receiver or a null
 * colour and then change nothing. Many helpers build a two-entry list whose pressed entry is the
 * base colour with its alpha cut by a fifth; others switch on the enabled or selected state.
 * Functions that set tint lists directly on the view check the API level and fall back to flat
 * colour filters on older devices, and those filters carry no pressed variant.
 */
package com.syrato.ppssdk.extensions

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R

@JvmName("brandView")
fun TextView?.brandView(){
    this?.setTextColor(ColorStateList.valueOf(PPSSDK.brand.textColor))
}

@JvmName("brandWhiteLogoImage")
fun ImageView?.brandWhiteLogoImage() = imageFrom(PPSSDK.brand.whiteLogo)

@JvmName("brandColorLogoImage")
fun ImageView?.brandColorLogoImage() = imageFrom(PPSSDK.brand.colorLogo)

@JvmName("brandNavLogoImage")
fun ImageView?.brandNavLogoImage() = imageFrom(PPSSDK.brand.navBarLogo)

@JvmName("brandBgImageColor")
fun View?.brandBgImageColor(){
    this?.setBackgroundColor(PPSSDK.brand.bgColor)
}

/**
 * A null colour becomes 0, which makes the background fully transparent rather than leaving it
 * unchanged.
 */
fun View?.brandBGWith(@ColorInt color: Int?){
    this?.setBackgroundColor(color ?: 0)
}

/**
 * Tints the background with color when enabled and with notEnabled when disabled. A null color
 * leaves the tint untouched, even though notEnabled is given.
 */
fun View?.tintBGWithEnableState(@ColorInt color : Int?, @ColorInt notEnabled : Int){
    color?.let { color ->
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_enabled), // disabled
                intArrayOf(android.R.attr.state_enabled) // enabled
        )
        val colors = intArrayOf(
                notEnabled, // disabled
                color // enabled
        )
        val colorStateList = ColorStateList(states, colors)
        // This is the same list getEnabledColorState(color, notEnabled) returns, applied as a
        // background tint.
        this?.let { view -> ViewCompat.setBackgroundTintList(view, colorStateList) }
    }

}

/**
 * The tint only affects an existing background drawable; a null receiver is skipped.
 */
fun AppCompatTextView?.tintBgWithMainColor(){
    this?.let {
        val color = PPSSDK.brand.mainColor
        ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(color))
    }
}

/**
 * The colour is set directly as one value, so it does not change with the view's state.
 */
fun TextView?.tintTextColorWithMainColor(){
    val color = PPSSDK.brand.mainColor
    this?.setTextColor(color)
}

fun TextView?.tintTextColorWith(@ColorInt color : Int?){
    // A null colour keeps the current text colour.
    color?.let { this?.setTextColor(it)  }
}

fun AppCompatTextView?.tintBgWith(@ColorInt color : Int?){
    color?.let {
        this?.let { view -> ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(it)) }
    }
}

fun View?.tintSelectableBgWith(@ColorInt color : Int?){
    // A null colour leaves the background tint as it is.
    color?.let { color ->

        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed), // not pressed
                intArrayOf(android.R.attr.state_pressed) // pressed
        )
        // The pressed alpha loses a fifth, truncated toward zero: 255 gives 255 - 51 = 204, and
        // 128 gives 128 - 25 = 103. The red, green and blue values stay the same.
        val colors = intArrayOf(
                color, // not pressed

                // the same color with 80% alpha
                Color.argb(alpha - (alpha * 0.2f).toInt(), red, green, blue) // pressed
        )
        val colorStateList = ColorStateList(states, colors)
        this?.let { view -> ViewCompat.setBackgroundTintList(view, colorStateList) }
    }
}

fun ImageView?.tintWithMainColor(){
    val color = PPSSDK.brand.mainColor
    // SRC_ATOP paints the colour over the image's non-transparent pixels, so the shape is kept. It
    // replaces any earlier colour filter.
    this?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
}

fun ImageView?.tintWith(@ColorInt color : Int?){
    // A null colour keeps the existing filter.
    color?.let {
        val colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_ATOP)
        this?.setColorFilter(colorFilter)
    }
}

/**
 * Returns the pressed/not-pressed list that tintSelectableBgWith applies, for callers to apply
 * themselves. The pressed alpha is derived in the same way.
 */
fun getColorStateList(@ColorInt color : Int) : ColorStateList{
    val alpha = Color.alpha(color)
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)

    val states = arrayOf(
            intArrayOf(-android.R.attr.state_pressed), // not pressed
            intArrayOf(android.R.attr.state_pressed) // pressed
    )
    val colors = intArrayOf(
            color, // not pressed

            // the same color with 80% alpha
            Color.argb(alpha - (alpha * 0.2f).toInt(), red, green, blue) // pressed
    )
    return  ColorStateList(states, colors)
}

/**
 * The two entries are mutually exclusive, so exactly one matches any state set, and a disabled
 * view gets notEnabled.
 */
fun getEnabledColorState(@ColorInt normalColor : Int, @ColorInt notEnabled : Int) : ColorStateList{
    val states = arrayOf(
            intArrayOf(-android.R.attr.state_enabled), // disabled
            intArrayOf(android.R.attr.state_enabled) // enabled
    )
    val colors = intArrayOf(
            notEnabled, // disabled
            normalColor // enabled
    )
    return  ColorStateList(states, colors)
}

/**
 * A selected view gets selected, and any other gets normalColor.
 */
fun getSelectedColorState(@ColorInt normalColor : Int, @ColorInt selected : Int) : ColorStateList{
    val states = arrayOf(
            intArrayOf(-android.R.attr.state_selected), // not selected
            intArrayOf(android.R.attr.state_selected) // selected
    )
    val colors = intArrayOf(
            normalColor, // not selected
            selected // selected
    )
    return  ColorStateList(states, colors)
}

fun TextView.tintDrawablesWithMainColor() {
    // From API 23 all compound drawables get the pressed-aware main-colour list through the
    // TextView's tint.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val color = PPSSDK.brand.mainColor


        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed), // not pressed
                intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors = intArrayOf(
                color, // not pressed

                // the same color with 80% alpha
                Color.argb(alpha - (alpha * 0.2f).toInt(), red, green, blue) // pressed
        )
        val colorStateList = ColorStateList(states, colors)
        this.setCompoundDrawableTintList(colorStateList)
    } else {
        // Older devices get one flat filter with no pressed change. compoundDrawables has four
        // slots, and empty slots are null, hence the safe call. Drawables set after this call are
        // not filtered.
        val filter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)
        for (drawable in this.compoundDrawables) {
            drawable?.setColorFilter(filter)
        }
    }
}

/**
 * drawable is a resource id and is used only below API 23. There it is loaded, filtered with the
 * main colour and installed as the button. On newer devices the current button is tinted with the
 * pressed list instead.
 */
fun CheckBox.tintWithMainColor(drawable : Int ) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val color = PPSSDK.brand.mainColor


        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed), // not pressed
                intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors = intArrayOf(
                color, // not pressed

                // the same color with 80% alpha
                Color.argb(alpha - (alpha * 0.2f).toInt(), red, green, blue) // pressed
        )
        val colorStateList = ColorStateList(states, colors)


        this.buttonTintList = colorStateList
    } else {


        val filter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)

        // If no drawable is returned, the null is passed on and clears the button drawable.
        val unwrappedDrawable = ContextCompat.getDrawable(this.context,  drawable)

        unwrappedDrawable?.setColorFilter(filter)
        this.buttonDrawable = unwrappedDrawable
        
    }
}

fun TextView.tintDrawablesWithGreyColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // The base grey comes from pps_sdk_grey_233, and the pressed entry is derived as above.
        val color = ContextCompat.getColor(this.context, R.color.pps_sdk_grey_233)


        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed), // not pressed
                intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors = intArrayOf(
                color, // not pressed

                // the same color with 80% alpha
                Color.argb(alpha - (alpha * 0.2f).toInt(), red, green, blue) // pressed
        )
        val colorStateList = ColorStateList(states, colors)


        this.setCompoundDrawableTintList(colorStateList)
    } else {
        // Below API 23 the flat filter uses pps_sdk_grey_116 on each non-null compound drawable.
        val filter = PorterDuffColorFilter(ContextCompat.getColor(this.context, R.color.pps_sdk_grey_116), PorterDuff.Mode.SRC_ATOP)
        for (drawable in this.compoundDrawables) {
            drawable?.setColorFilter(filter)
        }
    }
}

fun TextView.tintDrawablesWithGrey116Color() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // This follows the same steps as tintDrawablesWithGreyColor, but both branches use
        // pps_sdk_grey_116.
        val color = ContextCompat.getColor(this.context, R.color.pps_sdk_grey_116)


        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed), // not pressed
                intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors = intArrayOf(
                color, // not pressed

                // the same color with 80% alpha
                Color.argb(alpha - (alpha * 0.2f).toInt(), red, green, blue) // pressed
        )
        val colorStateList = ColorStateList(states, colors)


        this.setCompoundDrawableTintList(colorStateList)
    } else {
        val filter = PorterDuffColorFilter(ContextCompat.getColor(this.context, R.color.pps_sdk_grey_116), PorterDuff.Mode.SRC_ATOP)
        for (drawable in this.compoundDrawables) {
            drawable?.setColorFilter(filter)
        }
    }
}

fun TextView.tintBGWithGreyColor() {
    // The threshold is API 21 here, the level where View.setBackgroundTintList exists, not 23 as
    // for compound drawables.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        val color = ContextCompat.getColor(this.context, R.color.pps_sdk_grey_233)


        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed), // not pressed
                intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors = intArrayOf(
                color, // not pressed

                // the same color with 80% alpha
                Color.argb(alpha - (alpha * 0.2f).toInt(), red, green, blue) // pressed
        )
        val colorStateList = ColorStateList(states, colors)

        this.setBackgroundTintList(colorStateList)
    } else {
        val filter = PorterDuffColorFilter(ContextCompat.getColor(this.context, R.color.pps_sdk_grey_116), PorterDuff.Mode.SRC_ATOP)
        // With no background nothing is filtered. This branch uses pps_sdk_grey_116.
        this.background?.setColorFilter(filter)
    }
}

fun View?.tintBGWith(@ColorInt color : Int?){
    // This builds the same pressed list as tintSelectableBgWith; a null colour or null receiver
    // changes nothing.
    color?.let { color ->

        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed), // not pressed
                intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors = intArrayOf(
                color, // not pressed

                // the same color with 80% alpha
                Color.argb(alpha - (alpha * 0.2f).toInt(), red, green, blue) // pressed
        )
        val colorStateList = ColorStateList(states, colors)
        this?.let { view -> ViewCompat.setBackgroundTintList(view, colorStateList) }
    }
}
