/*
 * Holds the summary state: the card list taken from the fragment arguments, and the cart loaded
 * through the SDK's cart manager. The liveData builder for cartModel runs when it is first
 * observed, and it throws when no cart can be loaded.
 */
package com.syrato.ppssdk.presentation.payments.summary

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentSummaryViewModel : BaseViewModel() {

    /**
     * The list starts empty, so observers receive an empty list before initFromArgs runs.
     */
    private val _cardModels = MutableLiveData<List<CardModel>>(listOf())
    internal val cardModels: LiveData<List<CardModel>> = _cardModels
    internal val cartModel = liveData {
        val cart = PPSSDK.cartManager.getOrLoadCart()
            ?: throw IllegalArgumentException("Missing Cart Object")
        // The loaded cart is published on the main thread
        withContext(Dispatchers.Main) {
            emit(cart)
        }
    }

    internal fun initFromArgs(bundle: Bundle) {
        // postValue delivers the update on the main thread, and the list then holds exactly one
        // card, the one passed in the arguments.
        _cardModels.postValue(listOf(PaymentSummaryFragmentArgs.fromBundle(bundle).card))
    }

    /**
     * Returns the first card, or null when the LiveData has no value.
     */
    internal fun pay(): CardModel? = cardModels.value?.get(0)

}
