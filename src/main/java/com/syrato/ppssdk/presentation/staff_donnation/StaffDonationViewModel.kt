/*
 * Backs a donation screen. It reads a card from the navigation bundle, loads the cart in the
 * background when created, and exposes the chosen donation, its amount and the resulting total as
 * LiveData strings. The total is rebuilt as totalValue plus the selected amount. makeRequest saves
 * the choice through the cart manager, then passes the card's name and email to the caller.
 */
package com.syrato.ppssdk.presentation.staff_donnation

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.TerminalCard
import com.syrato.ppssdk.utils.enums.DonationType
import com.syrato.ppssdk.utils.view_models.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StaffDonationViewModel(bundle: Bundle) : BaseViewModel() {
    val card: CardModel = StaffDonationFragmentArgs.fromBundle(bundle).card
    /**
     * Holds the cart's final amount minus any donation already in the cart, rounded to two
     * decimals; load sets it.
     */
    private var totalValue = 0.0F
    private val _totalAmount = MutableLiveData<String>("")
    private val _donationAmount = MutableLiveData<String>("$0")
    private val _customValue = MutableLiveData<String>("")
    val customValue: LiveData<String> = _customValue

    private val _selectedDonation = MutableLiveData<DonationType?>(null)
    val selectedDonation: LiveData<DonationType?> = _selectedDonation
    val totalAmount: LiveData<String> = _totalAmount
    val donationAmount: LiveData<String> = _donationAmount
    private var cartId = ""
    /**
     * Maps indices to amounts: 0..50 map to themselves, then steps of 5 (51 gives 55), 10 (61
     * gives 110) and 50 (76 gives 500); 60 and 70 take the first matching range.
     */
    val customValues: Array<Int> by lazy {
        Array(77) {
            when (it) {
                in 0..50 -> it
                in 51..60 -> ((it - 50) * 5) + 50
                in 60..70 -> ((it - 60) * 10) + 100
                in 70..76 -> ((it - 70) * 50) + 200
                else -> 0
            }
        }
    }

    init {
        load()
    }

    internal fun changeDonateValue(newValue: DonationType) {
        // Choosing the selected type again deselects it and shows the total without a donation.
        if (selectedDonation.value == newValue) {
            _selectedDonation.postValue(null)
            _donationAmount.postValue("0")
            _totalAmount.postValue("$totalValue")
        } else {
            _selectedDonation.postValue(newValue)
            when (newValue) {
                DonationType.CUSTOM -> {
                    // For CUSTOM, the amount is the customValue stored on the type itself, which
                    // changeCustomValue writes.
                    val value = newValue.customValue?.toFloatOrNull() ?: 0f
                    _totalAmount.postValue("${totalValue + value}")
                    _donationAmount.postValue(newValue.customValue)
                }

                else -> {
                    val value = newValue.amount?.toFloatOrNull() ?: 0f
                    _totalAmount.postValue("${totalValue + value}")
                    _donationAmount.postValue(newValue.amount)
                }
            }
        }
    }

    internal fun changeCustomValue(customValue: Int) {
        if (selectedDonation.value == DonationType.CUSTOM) {
            // Stores the amount on the selected CUSTOM value so later calls see it; for example,
            // totalValue 20.5 and 15 give a total of "35.5".
            selectedDonation.value?.customValue = customValue.toString()
            _customValue.postValue("$customValue")
            _donationAmount.postValue("$customValue")
            _totalAmount.postValue("${customValue + totalValue}")
        }
    }

    internal fun makeRequest(proceed: (firstName: String, lastName: String, email: String) -> Unit) {
        viewModelScope.launch {
            val donation = selectedDonation.value

            // Only TerminalCard is handled; for any other card, proceed is never called.
            when (card) {
                is TerminalCard -> {
                    // With no donation chosen, the cart is touched only to clear a donation it
                    // already holds; otherwise the callback runs directly.
                    if (donation != null || PPSSDK.cartManager.getOrLoadCart()?.donation != null) {
                        // Sending "0.0" when nothing is selected clears the donation saved in the
                        // cart.
                        PPSSDK.cartManager.setDonation(
                            value = donation?.serverAmount ?: "0.0",
                        ) { throwable ->
                            if (throwable != null){
                                viewModelScope.launch {
                                    handleError(throwable)
                                }
                            } else {
                                proceed(
                                    card.firstName,
                                    card.lastName,
                                    card.email,
                                )
                            }
                        }
                    } else {
                        proceed(
                            card.firstName,
                            card.lastName,
                            card.email,
                        )
                    }
                }
            }

        }
    }


    private fun load() {
        // Runs on the IO dispatcher, so results reach LiveData through postValue.
        viewModelScope.launch(Dispatchers.IO) {
            val cart = PPSSDK.cartManager.getOrLoadCart()
            cart?.identifier?.let {
                cartId = it
            }
            cart?.finalAmount?.let {
                val donation = cart.donation?.finalAmount?.toFloatOrNull() ?: 0f
                // For example, a final amount of "25.00" with a donation of 5 gives 20.00; a
                // decimal comma from the default locale is turned into a point before parsing.
                totalValue = String.format("%.2f", (it.toFloat() - donation)).replace(",", ".").toFloat()
                // The displayed total keeps the cart's own amount, donation included.
                _totalAmount.postValue(it)
            }

            cart?.donation?.let {
                // Maps a saved donation amount back to a type and selects it; with nothing
                // selected yet, changeDonateValue treats it as a new choice.
                DonationType.fromValue(it.finalAmount)?.let { donation ->
                    changeDonateValue(donation)
                }
            }
        }
    }
}
