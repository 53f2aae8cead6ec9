package com.syrato.ppssdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.cart.CartManager

import java.lang.ref.WeakReference

/**
 * Compound view in which we can increase or decrease quantity.
 * Contains buttons and quantity label.
 * Encapsulates our logic for cart items.
 */
class QuantityButton : FrameLayout {

    var selectedTimeId: String? = null

    private var mProductId: String? = null

    /**
     * Held weakly and resolved on first use. Once get() returns null, the quantity reads as 0 and
     * updates are dropped.
     */
    private val cartReference: WeakReference<CartManager> by lazy {
        WeakReference(PPSSDK.cartManager)
    }

    /**
     * Mirrors the cart quantity shown in the label. updateValue never stores a negative value
     * here.
     */
    internal var mCurrentValue: Int = 0

    //region ----Constructors----
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.pps_sdk_view_quantity_button_2, this)
        // All three constructors repeat the same setup, so a change must be made in each.
        findViewById<AppCompatImageView>(R.id.btn_less)?.apply {
            setOnClickListener {
                // At 0 this requests -1, which updateValue rejects, so the cart is not touched.
                updateValue(mCurrentValue.dec())
            }
        }
        findViewById<AppCompatImageView>(R.id.btn_more)?.apply {
            setOnClickListener {
                updateValue(mCurrentValue.inc())
            }
        }
        findViewById<AppCompatTextView>(R.id.btn_quantity)?.apply {
            setTextColor(PPSSDK.brand.mainColor)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.pps_sdk_view_quantity_button_2, this)
        findViewById<AppCompatImageView>(R.id.btn_less)?.apply {
            setOnClickListener {
                updateValue(mCurrentValue.dec())
            }
        }
        findViewById<AppCompatImageView>(R.id.btn_more)?.apply {
            setOnClickListener {
                updateValue(mCurrentValue.inc())
            }
        }
        findViewById<AppCompatTextView>(R.id.btn_quantity)?.apply {
            setTextColor(PPSSDK.brand.mainColor)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.pps_sdk_view_quantity_button_2, this)
        findViewById<AppCompatImageView>(R.id.btn_less)?.apply {
            setOnClickListener {
                updateValue(mCurrentValue.dec())
            }
        }
        findViewById<AppCompatImageView>(R.id.btn_more)?.apply {
            setOnClickListener {
                updateValue(mCurrentValue.inc())
            }
        }
        findViewById<AppCompatTextView>(R.id.btn_quantity)?.apply {
            setTextColor(PPSSDK.brand.mainColor)
        }
    }
    //endregion

    //region ----Public functions----

    fun refresh() {
        // Does nothing until setup has supplied a product id.
        mProductId?.let { productId ->
            mCurrentValue = cartReference.get()?.quantityFor(productId, selectedTimeId) ?: 0

            updateLabel()

            // If the current product is locked or not
            if (cartReference.get()?.isLocked(productId, selectedTimeId) == true) {
                this.lock()
            } else {
                this.unlock()
            }
        }
    }

    /**
     * Configures the product to control.
     */
    fun setup(productId: String) {
        // Set selectedTimeId before calling this, since refresh reads it immediately.
        mProductId = productId
        refresh()
    }

    /**
     * Shows the loading indicator.
     * For example during updating item in the cart.
     */
    fun lock() {
        // Only shows the progress view; the buttons keep their click listeners.
        findViewById<CustomProgressView>(R.id.btn_progress)?.apply {
            isVisible = true
        }
    }

    //endregion

    //region ----Private functions----

    /**
     * Hides the loading indicator.
     * For example after updating item on the cart.
     */
    private fun unlock() {
        findViewById<CustomProgressView>(R.id.btn_progress)?.apply {
            isVisible = false
        }
    }

    /**
     * Updates value for the current product if the new value is not negative.
     * Also the ui value is updated.
     *
     * @param newValue The value to update.
     */
    internal fun updateValue(newValue: Int): Boolean {
        // Negative values are rejected: the label and cart stay unchanged and false is returned.
        // For example, from 2 the minus button stores 1; from 0 it returns false.
        if (newValue >= 0) {
            mCurrentValue = newValue

            // The label changes even without a product id or cart; only then is the cart updated.
            updateLabel()

            mProductId?.let {
                cartReference.get()?.updateItem(it, mCurrentValue, selectedTimeId)
            }

            return true
        }
        return false
    }

    //region ----Update operations----

    /**
     * Updates the quantity label.
     */
    private fun updateLabel() {
        findViewById<AppCompatTextView>(R.id.btn_quantity)?.apply {
            text = mCurrentValue.toString()
        }
    }


    //endregion

    // endregion
}
