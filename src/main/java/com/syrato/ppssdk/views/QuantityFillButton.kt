/*
 * A quantity stepper that shows a count between minus and plus controls, writes each change to the
 * SDK cart manager, and reads the quantity and lock state back from it. setup stores the product
 * id and limit and then calls refresh, which loads the count for that product and selectedTimeId
 * from the cart and shows the progress indicator while the item is locked. Clicks go through
 * updateValue, which updates the label and then pushes the new count to the cart, but only once
 * setup has supplied a product id. All three constructors build the same tinted background and
 * wire the same listeners.
 */
package com.syrato.ppssdk.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R

import java.lang.ref.WeakReference

class QuantityFillButton : FrameLayout {

    private var mProductId: String? = null
    private var mCurrentValue = 0
    /**
     * Upper limit for plus clicks; zero or any negative value, such as the default -1, means no
     * limit.
     */
    private var _maxValue: Int = -1
    /**
     * Sent with the product id on every cart lookup and update, so set it before setup, or call
     * refresh afterwards, to show the matching entry.
     */
    var selectedTimeId: String? = null

    /**
     * The cart manager is read on first use and then held only weakly; once it is collected, get()
     * returns null, refresh shows 0 and changes are not sent.
     */
    private val cartReference by lazy {
        WeakReference(PPSSDK.cartManager)
    }

    constructor(context: Context) : super(context) {
        val stateBackground = StateListDrawable()
        val enabledDrawable = ContextCompat.getDrawable(context, R.drawable.pps_sdk_quantity_button_enabled)
        val disabledDrawable = ContextCompat.getDrawable(context, R.drawable.pps_sdk_quantity_button_not_enabled)

        if (enabledDrawable != null) {
            // SRC_ATOP paints the brand main color over the enabled shape and keeps the shape's
            // alpha.
            enabledDrawable.colorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)

            // StateListDrawable uses the first entry that matches, so the disabled entry must come
            // before the wildcard, which matches every state. If the enabled drawable is missing,
            // no entries are added and the background stays empty.
            stateBackground.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            stateBackground.addState(StateSet.WILD_CARD, enabledDrawable)
        }


        inflate(context, R.layout.pps_sdk_view_quantity_button, this)
        background = stateBackground

        val btnLess: AppCompatImageView? = findViewById(R.id.btn_less)
        btnLess?.setOnClickListener{
            val choice = mCurrentValue - 1
            // The count never goes below zero: at 0 the minus click does nothing.
            if (choice >= 0) {
                updateValue(choice)
            }
        }

        val progView: CustomProgressView? = findViewById(R.id.btn_progress)
        progView?.changeColor(Color.WHITE)

        val btnMore: AppCompatImageView? = findViewById(R.id.btn_more)
        btnMore?.setOnClickListener {
            val choice = mCurrentValue + 1
            // With a max of 5 and a count of 5, the choice of 6 is rejected; with a max of -1,
            // every increment is accepted.
            if (_maxValue <= 0 || choice <= _maxValue) {
                updateValue(choice)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val stateBackground = StateListDrawable()
        val enabledDrawable = ContextCompat.getDrawable(context, R.drawable.pps_sdk_quantity_button_enabled)
        val disabledDrawable = ContextCompat.getDrawable(context, R.drawable.pps_sdk_quantity_button_not_enabled)

        if (enabledDrawable != null) {
            enabledDrawable.colorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)

            stateBackground.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            stateBackground.addState(StateSet.WILD_CARD, enabledDrawable)
        }

        inflate(context, R.layout.pps_sdk_view_quantity_button, this)
        background = stateBackground


        val btnLess: AppCompatImageView? = findViewById(R.id.btn_less)
        btnLess?.setOnClickListener{
            val choice = mCurrentValue - 1
            if (choice >= 0) {
                updateValue(choice)
            }
        }

        val progView: CustomProgressView? = findViewById(R.id.btn_progress)
        progView?.changeColor(Color.WHITE)

        val btnMore: AppCompatImageView? = findViewById(R.id.btn_more)
        btnMore?.setOnClickListener {
            val choice = mCurrentValue + 1
            if (_maxValue <= 0 || choice <= _maxValue) {
                updateValue(choice)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val stateBackground = StateListDrawable()
        val enabledDrawable = ContextCompat.getDrawable(context, R.drawable.pps_sdk_quantity_button_enabled)
        val disabledDrawable = ContextCompat.getDrawable(context, R.drawable.pps_sdk_quantity_button_not_enabled)

        if (enabledDrawable != null) {
            enabledDrawable.colorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)

            stateBackground.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            stateBackground.addState(StateSet.WILD_CARD, enabledDrawable)
        }

        inflate(context, R.layout.pps_sdk_view_quantity_button, this)
        background = stateBackground

        val btnLess: AppCompatImageView? = findViewById(R.id.btn_less)
        btnLess?.setOnClickListener{
            val choice = mCurrentValue - 1
            if (choice >= 0) {
                updateValue(choice)
            }
        }


        val progView: CustomProgressView? = findViewById(R.id.btn_progress)
        progView?.changeColor(Color.WHITE)


        val btnMore: AppCompatImageView? = findViewById(R.id.btn_more)
        btnMore?.setOnClickListener {
            val choice = mCurrentValue + 1
            if (_maxValue <= 0 || choice <= _maxValue) {
                updateValue(choice)
            }
        }
    }

    /**
     * The frame's own enabled state only switches the background, so the minus and plus images are
     * enabled or disabled here as well.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        val btnLess: AppCompatImageView? = findViewById(R.id.btn_less)
        btnLess?.let {
            it.isEnabled = enabled
        }

        val btnMore: AppCompatImageView? = findViewById(R.id.btn_more)
        btnMore?.let {
            it.isEnabled = enabled
        }
    }

    /**
     * Does nothing until setup has set a product id, and falls back to 0 when the cart is gone.
     * Locking only shows the spinner; the stepper controls keep taking clicks.
     */
    fun refresh() {
        mProductId?.let {prodId ->
            mCurrentValue = cartReference.get()?.quantityFor(prodId, selectedTimeId) ?: 0
            updateLabel()
            if (cartReference.get()?.isLocked(prodId, selectedTimeId) == true) {
                lock()
            } else {
                unlock()
            }
        }
    }

    /**
     * The limit is stored before refresh runs, so later plus clicks are checked against it.
     */
    fun setup(productId: String, maxValue: Int = -1) {
        _maxValue = maxValue
        mProductId = productId
        refresh()
    }

    fun lock() {
        val progView : CustomProgressView? = findViewById(R.id.btn_progress)
        progView?.isVisible =  true
    }

    fun unlock() {
        val progView : CustomProgressView? = findViewById(R.id.btn_progress)
        progView?.isVisible =  false
    }

    /**
     * The label is updated before the cart write, so the shown count changes even when no product
     * id is set or the cart is gone. Returns false only for a negative value.
     */
    private fun updateValue(newValue: Int): Boolean {
        if (newValue < 0) {
            return false
        }
        mCurrentValue = newValue
        updateLabel()

        mProductId?.let { prodId ->
            cartReference.get()?.updateItem(prodId, mCurrentValue, selectedTimeId)
        }

        return true
    }

    private fun updateLabel() {
        val label: AppCompatTextView? = findViewById(R.id.btn_quantity)
        label?.let {
            it.text = mCurrentValue.toString()
        }
    }
}
