/*
 * Backs a Google Pay summary screen with the chosen card, the cart and whether the Google button
 * shows. The card list stays empty until navigation arguments fill it, the cart loads only once
 * observed, and paying reads whatever cart has already been emitted.
 */
package com.syrato.ppssdk.presentation.payments.google_summary

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cart.CartModel
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentGoogleSummaryViewModel : BaseViewModel() {
    private val _cardModels = MutableLiveData<List<CardModel>>(listOf())

    internal val cardModels: LiveData<List<CardModel>> = _cardModels
    internal val cartModel: LiveData<CartModel> = liveData {
        // The liveData block runs only while observed; a null cart throws instead of emitting.
        val cartModel = PPSSDK.cartManager.getOrLoadCart()
            ?: throw IllegalArgumentException("Missing Cart Object")
        // Publish the loaded cart on the main thread
        withContext(Dispatchers.Main) {
            emit(cartModel)
        }
    }
    internal val showGoogleButton: LiveData<Boolean> = liveData {
        emit(PPSSDK.ticketConfig.isReadyToPay())
    }

    internal fun initFromArgs(bundle: Bundle) {
        val safeArgs = PaymentGoogleSummaryFragmentArgs.fromBundle(bundle)
        // postValue applies the one-card list asynchronously on the main thread.
        _cardModels.postValue(listOf(safeArgs.card))
    }

    internal fun payWithGoogle(activity: FragmentActivity) {
        // If the cart has not been emitted yet, value is null and no payment starts.
        cartModel.value?.finalAmount?.let {
            PPSSDK.ticketConfig.payWithGoogle(activity, it)
        }
    }
}
