/*
 * Backs an add-card screen by validating card and cardholder input, building Stripe payment method
 * parameters, creating the payment method through Stripe and registering a card id with the PPS
 * backend. Problems are reported by posting a message to mError rather than by throwing. Results
 * reach the caller through the listener lambdas each method takes. validateToSave produces the
 * params that createPaymentMethod takes, and saveCardCheck mirrors the checkbox that
 * listenToCheckChanges observes.
 */
package com.syrato.ppssdk.presentation.payments.add_card

import android.widget.CheckBox
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.CreditCardRegisterResponse
import com.syrato.ppssdk.models.cards.StripeCardHolder
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import com.stripe.android.ApiResultCallback
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AddCardViewModel: BaseViewModel() {
    private val _repository = PPSRepository()
    private val _saveCardCheck = MutableLiveData(false)
    internal val saveCardCheck: LiveData<Boolean> = _saveCardCheck

    /**
     * postValue hands the value to the main thread later, so observers see it after this listener
     * returns.
     */
    internal fun listenToCheckChanges(checkBox: CheckBox) = checkBox.setOnCheckedChangeListener { _, isChecked -> _saveCardCheck.postValue(isChecked) }

    internal fun createPaymentMethod(
        params: PaymentMethodCreateParams,
        listener: (PaymentMethod?) -> Unit
    ) {
        // Both outcomes call listener, with null meaning failure after the error message is
        // posted, so callers must null-check the result.
        PPSSDK.stripe.createPaymentMethod(params, callback = object: ApiResultCallback<PaymentMethod> {
            override fun onError(e: Exception) {
                mError.postValue(e.message)
                listener(null)
            }

            override fun onSuccess(result: PaymentMethod) {
                listener(result)
            }

        })
    }

    internal fun sendCardToService(
        cardId: String,
        listener: (CreditCardRegisterResponse) -> Unit
    ) {
        // The request runs on the IO dispatcher in a fresh scope, and the listener is switched
        // back to Main. On failure only the generic message is posted and the listener is never
        // called.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                _repository.registerCreditCard(cardId)
            }.onSuccess {
                withContext(Dispatchers.Main) {
                    listener(it)
                }
            }.onFailure {
                mError.postValue("Problem while trying to save card.")
            }
        }
    }

    internal fun validateToSave(
        card: Card?,
        paymentMethodCard: PaymentMethodCreateParams.Card?,
        fName: String?,
        lName: String?,
        eMail: String?,
    ): PaymentMethodCreateParams? {
        // Fields are checked in order (first name, last name, email) and only the first failure is
        // posted. For example, a blank first name with a bad email yields only "Enter First Name".
        if (paymentMethodCard != null && card?.validateCard() == true) {
            if (fName.isNullOrBlank()) {
                mError.postValue("Enter First Name")
            } else if (lName.isNullOrBlank()) {
                mError.postValue("Enter Last Name")
            } else if (eMail.isNullOrBlank() || !android.util.Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
                mError.postValue("Enter Valid Email")
            } else {
                // The billing name joins both names with one space, so "Ann" and "Lee" give "Ann
                // Lee".
                return PaymentMethodCreateParams.create(
                    paymentMethodCard,
                    PaymentMethod.BillingDetails(email = eMail, name = "$fName $lName")
                )
            }
        } else {
            mError.postValue("Incorrect card. Please correct errors and try again")
        }
        // A null return means an error message has already been posted.
        return null
    }

    /**
     * Only the card is checked here, with no name or email fields.
     */
    internal fun validate(card: Card?, listener: (CardModel) -> Unit) {
        if(card?.validateCard() == true){
            listener(StripeCardHolder(card))
        }else{
            mError.postValue("Incorrect card. Please correct errors and try again")
        }
    }
    /**
     * Uses the same ordered checks as validateToSave, but passes the names and email into
     * StripeCardHolder instead of building Stripe params.
     */
    internal fun validateNotLoggedIn(
        card: Card?,
        fName: String?,
        lName: String?,
        eMail: String?,
        listener: (CardModel) -> Unit
    ) {
        if (card?.validateCard() == true) {
            if (fName.isNullOrBlank()) {
                mError.postValue("Enter First Name")
            } else if (lName.isNullOrBlank()) {
                mError.postValue("Enter Last Name")
            } else if (eMail.isNullOrBlank() || !android.util.Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
                mError.postValue("Enter Valid Email")
            } else {
                listener(StripeCardHolder(card, fName, lName, eMail))
            }
        } else {
            mError.postValue("Incorrect card. Please correct errors and try again")
        }
    }
}
