/*
 * Backs a donation screen: it takes a card from the navigation arguments, loads the cart, and
 * exposes the chosen donation, the donation amount, the order total and the picker value as
 * LiveData. Construction starts load, which sets totalValue to the cart total without its
 * donation. Later selections add their amount to that base. makeRequest writes the choice to the
 * cart before running the caller's continuation. totalValue starts at 0, so any total computed
 * before the cart arrives leaves the cart amount out.
 */
package com.syrato.ppssdk.presentation.donnation

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.utils.enums.DonationType
import com.syrato.ppssdk.utils.view_models.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DonationViewModel(bundle: Bundle) : BaseViewModel() {
    val card: CardModel = DonationFragmentArgs.fromBundle(bundle).card

    /**
     * Set from the cart identifier in load, but nothing shown here reads it.
     */
    private var cartId = ""

    /**
     * The cart total with any existing donation subtracted, so adding a new donation never counts
     * the old one twice.
     */
    private var totalValue = 0F

    private val _selectedDonation by lazy {
        MutableLiveData<DonationType?>(null)
    }

    val selectedDonation: LiveData<DonationType?>
        get() = _selectedDonation

    private val _totalAmount by lazy {
        MutableLiveData("")
    }

    val totalAmount: LiveData<String>
        get() = _totalAmount

    private val _donationAmount by lazy {
        MutableLiveData("$0")
    }

    val donationAmount: LiveData<String>
        get() = _donationAmount

    // Picker values: steps of 1 up to 50, then 5 up to 100, 10 up to 200 and 50 up to 500
    val customValues: Array<Int> by lazy {
        // Size 77 matches the last index 76, so the else branch is never reached. For example,
        // index 55 gives 75, 61 gives 110 and 76 gives 500.
        Array(77) {
            when (it) {
                in 0..50 -> it
                in 51..60 -> 50 + (it - 50) * 5
                in 61..70 -> 100 + (it - 60) * 10
                in 71..76 -> 200 + (it - 70) * 50
                else -> 0
            }
        }
    }

    private val _customValue by lazy {
        MutableLiveData("")
    }

    val customValue: LiveData<String>
        get() = _customValue

    init {
        load()
    }

    internal fun changeDonateValue(newValue: DonationType) {
        // Picking the type that is already selected clears it. Because postValue is asynchronous,
        // this reads the last value that has been delivered.
        if (selectedDonation.value == newValue) {
            _selectedDonation.postValue(null)
            _donationAmount.postValue("0")
            _totalAmount.postValue("$totalValue")
        } else {
            _selectedDonation.postValue(newValue)
            when (newValue) {
                DonationType.CUSTOM -> {
                    val value = newValue.customValue?.toFloatOrNull() ?: 0F
                    // With totalValue 20.0 and a chosen amount of "5", the total becomes "25.0".
                    // An unparsable amount counts as 0.
                    _totalAmount.postValue("${value.plus(totalValue)}")
                    _donationAmount.postValue(newValue.customValue)
                }
                else -> {
                    val value = newValue.amount.toFloatOrNull() ?: 0F
                    _totalAmount.postValue("${value.plus(totalValue)}")
                    _donationAmount.postValue(newValue.amount)
                }
            }
        }
    }

    internal fun changeCustomValue(newValue: Int) {
        if (selectedDonation.value == DonationType.CUSTOM) {
            // The amount is written into the enum constant itself, so every reader of
            // DonationType.CUSTOM sees it.
            selectedDonation.value?.customValue = "$newValue"
            _customValue.postValue("$newValue")
            _donationAmount.postValue("$newValue")
            _totalAmount.postValue("${newValue.plus(totalValue)}")
        }
    }

    internal fun makeRequest(function: () -> Unit) {
        viewModelScope.launch {
            val value = selectedDonation.value
            // With none chosen, the cart is touched only to clear a donation it already holds.
            if (value != null || PPSSDK.cartManager.getOrLoadCart()?.donation != null) {
                PPSSDK.cartManager.setDonation(value?.serverAmount ?: "0.0") { error ->
                    if (error != null) {
                        // The callback runs outside this coroutine, so handling the error needs a
                        // new launch.
                        viewModelScope.launch {
                            handleError(error)
                        }
                    } else {
                        function()
                    }
                }
            } else {
                function()
            }
        }
    }

    private fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val cart = PPSSDK.cartManager.getOrLoadCart()

            cart?.identifier?.let {
                cartId = it
            }

            cart?.finalAmount?.let {
                val donnationAmount = cart.donation?.finalAmount?.toFloatOrNull() ?: 0F
                // Rounds to two decimals and swaps any locale comma for a dot so toFloat can parse
                // it. For example, a total of "27.50" with a donation of "5" gives 22.5.
                totalValue = "%.2f".format(it.toFloat().minus(donnationAmount))
                    .replace(",", ".").toFloat()
                _totalAmount.postValue(cart.finalAmount)
            }

            cart?.donation?.let {
                // The selection is still null at this point, so changeDonateValue selects the
                // restored donation instead of clearing it.
                DonationType.fromValue(it.finalAmount)?.let { donation ->
                    changeDonateValue(donation)
                }
            }
        }
    }
}
