/*
 * Takes the order and the selected products from the navigation arguments, works out the largest
 * amount that may be refunded, and checks a user's partial-refund input against it. Validation
 * messages are posted through the inherited mError.
 */
package com.syrato.ppssdk.presentation.refund.partial_refund

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.utils.PriceHelper
import com.syrato.ppssdk.utils.view_models.BaseViewModel

internal class RefundPartialViewModel(bundle: Bundle) : BaseViewModel() {
    private val order = RefundPartialFragmentArgs.fromBundle(bundle).order
    private val items = RefundPartialFragmentArgs.fromBundle(bundle).selectedProducts

    /**
     * Sums each selected product's finalAmount after turning commas into dots and counts
     * unparseable amounts as 0, so "12,50" plus "7.25" emits 19.75. The liveData block runs only
     * once it is observed.
     */
    internal val maxRefundAmount: LiveData<Float> = liveData {
        val max = items.map {
            // Amounts may use a comma as the decimal separator
            try {
                it.finalAmount.replace(",", ".").toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }.sum()
        emit(max)
    }

    internal fun validate(
        notes: String,
        price: String,
        callback: (Order, String, Array<PurchaseProduct>) -> Unit
    ): Boolean {
        // The price is checked before the notes, so a bad amount posts only its own error and the
        // callback does not run.
        val isPriceValid = checkPrice(price)
        if (!isPriceValid) return false

        val isNotesValid = notes.isNotBlank()
        if (!isNotesValid) {
            mError.postValue("Refunds reason can't be empty")
        } else {
            callback.invoke(order, notes, items)
        }

        return isNotesValid
    }

    private fun checkPrice(price: String): Boolean {
        // Until the sum has been emitted the value is null and max falls back to 0, so every
        // positive amount exceeds it.
        val max = maxRefundAmount.value ?: 0f
        var amount = 0f
        try {
            amount = price.replace(",", ".").toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return when {
            amount <= 0 -> {
                mError.postValue("Refund amount must be bigger than 0.00")
                false
            }

            amount > max -> {
                mError.postValue("Refund amount can't be bigger than " + PriceHelper.formatPrice(max.toString(), false))
                false
            }

            else -> {
                true
            }
        }
    }

}
