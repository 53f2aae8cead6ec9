/*
 * Confirms a purchase with the payment card taken from the navigation arguments, once the
 * orderProcessing LiveData is first observed. The cart is loaded first, and the card type then
 * picks one of three paths. A Stripe card is turned into a token through a Stripe callback. A
 * Google Pay card already carries its token. A saved credit card is confirmed by its id. On
 * success, isSuccess and orderSummary are set, "Success" is posted to a private LiveData and the
 * cart is cleared. Failures go to handleError, and orderProcessing forwards the private LiveData
 * to observers.
 */
package com.syrato.ppssdk.presentation.payments.confirmation

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.CreditCard
import com.syrato.ppssdk.models.cards.GooglePayCard
import com.syrato.ppssdk.models.cards.StripeCardHolder
import com.syrato.ppssdk.models.cart.CartProductModel
import com.syrato.ppssdk.models.order.OrderSummaryModel
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import com.stripe.android.ApiResultCallback
import com.stripe.android.model.Token
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * View model controller of the Confirmation fragment
 * @param bundle The Navigation Bundle with the needed arguments to build this ViewModel. The required arguments are:
 * -> @param card The payment card model to be used in order to complete the purchase. Can be a Stripe card, a Google Pay card or a credit card model
 */
internal class ConfirmationViewModel(bundle: Bundle): BaseViewModel() {

    private val _repository = PPSRepository()
    /**
     * Holds the token sent to confirmPaymentWithData. It stays empty until Stripe returns a token
     * or a Google Pay card supplies one.
     */
    private var tokenId: String = ""
    /**
     * Starts at "", so observers receive "" as soon as it is forwarded. Only the success branches
     * post to it; failures never change it.
     */
    private val _orderProcessing = MutableLiveData("")
    private val card: CardModel

    /**
     * Becomes true only after the repository call returns without throwing, and false after a
     * failed confirmation.
     */
    internal var isSuccess: Boolean = false
        private set
    internal var cartProducts: List<CartProductModel>? = null
        private set
    internal var orderSummary: OrderSummaryModel? = null
        private set

    private val type: ConfirmationType

    init {
        val args = ConfirmationFragmentArgs.fromBundle(bundle)
        card = args.card
        type = card.type
    }

    /**
     * The block runs when the first observer becomes active. If no cart is available, the block
     * throws IllegalArgumentException instead of confirming anything.
     */
    internal val orderProcessing: LiveData<String> = liveData {
        val cart = PPSSDK.cartManager.getOrLoadCart() ?: throw IllegalArgumentException("Missing Cart Object")
        cartProducts = cart.selectedProducts
        when (type) {
            ConfirmationType.STRIPE -> {
                // If the type says STRIPE but the card is not a StripeCardHolder, no confirmation
                // starts and observers see only "".
                if (card is StripeCardHolder) {
                    PPSSDK.stripe.createCardToken(
                        card.card,
                        null,
                        callback = object : ApiResultCallback<Token> {
                            override fun onError(e: Exception) {
                                // The Stripe callback runs outside any coroutine, so handleError
                                // is called from a coroutine started in viewModelScope.
                                viewModelScope.launch {
                                    handleError(e)
                                }
                            }

                            override fun onSuccess(result: Token) {
                                tokenId = result.id
                                viewModelScope.launch(Dispatchers.IO) {
                                    runCatching {
                                        // A guest checkout sends the card holder's name and email.
                                        // A logged-in user sends null for all three fields.
                                        val firstName = (if (PPSSDK.userManager.isLoggedIn()) null else card.firstName)
                                        val lastName = (if (PPSSDK.userManager.isLoggedIn()) null else card.lastName)
                                        val email = (if (PPSSDK.userManager.isLoggedIn()) null else card.email)
                                        _repository.confirmPaymentWithData(
                                            id = cart.identifier,
                                            price = cart.finalAmount,
                                            token = tokenId,
                                            fName = firstName,
                                            lName = lastName,
                                            eMail = email,
                                        )
                                    }.onSuccess {
                                        // Both fields are set before "Success" is posted, so an
                                        // observer reacting to it reads the updated state.
                                        isSuccess = true
                                        orderSummary = it
                                        _orderProcessing.postValue("Success")
                                        PPSSDK.cartManager.clear()
                                    }.onFailure {
                                        isSuccess = false
                                        handleError(it)
                                    }
                                }
                            }
                        })
                }
            }
            ConfirmationType.CREDIT_CARD -> {
                if (card is CreditCard) {
                    // Unlike the other two paths, this call runs directly in the liveData block.
                    // emitSource is therefore reached only after the confirmation has finished.
                    runCatching {
                        _repository.confirmCCPayment(
                            id = cart.identifier,
                            price = cart.finalAmount,
                            ccId = card.id
                        )
                    }.onSuccess {
                        isSuccess = true
                        _orderProcessing.postValue("Success")
                        orderSummary = it
                        PPSSDK.cartManager.clear()
                    }.onFailure {
                        isSuccess = false
                        handleError(it)
                    }

                }
            }
            ConfirmationType.GOOGLE_PAY -> {
                if (card is GooglePayCard) {
                    tokenId = card.tokenId
                    viewModelScope.launch(Dispatchers.IO) {
                        runCatching {
                            val firstName = (if (PPSSDK.userManager.isLoggedIn()) null else card.firstName)
                            val lastName = (if (PPSSDK.userManager.isLoggedIn()) null else card.lastName)
                            val email = (if (PPSSDK.userManager.isLoggedIn()) null else card.email)
                            _repository.confirmPaymentWithData(
                                id = cart.identifier,
                                price = cart.finalAmount,
                                token = tokenId,
                                fName = firstName,
                                lName = lastName,
                                eMail = email,
                            )
                        }.onSuccess {
                            isSuccess = true
                            orderSummary = it
                            _orderProcessing.postValue("Success")
                            PPSSDK.cartManager.clear()
                            // Only the Google Pay path calls clearOldPayment, and it does so on
                            // both success and failure.
                            PPSSDK.ticketConfig.clearOldPayment()
                        }.onFailure {
                            isSuccess = false
                            PPSSDK.ticketConfig.clearOldPayment()
                            handleError(it)
                        }
                    }
                }
            }
        }
        // Observers first get the source's current value, "" or "Success". For the Stripe and
        // Google Pay paths, "Success" may arrive later, because those confirmations run in
        // separately launched coroutines.
        emitSource(_orderProcessing)
    }



}
