/*
 * Turns card input and billing fields into Stripe payment method params, creates a payment method
 * through the SDK's Stripe instance, and registers a card id with the repository. A non-null
 * result from validateToSave is what createPaymentMethod needs as input. Failures are posted to
 * mError as user-facing messages, while results reach callers through their listener lambdas.
 */
package com.syrato.ppssdk.presentation.save_card

import android.util.Patterns

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CreditCardRegisterResponse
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

internal class SaveCardViewModel : BaseViewModel() {
    private val _repository = PPSRepository()

    internal fun validateToSave(
        card: Card?,
        paymentMethodCard: PaymentMethodCreateParams.Card?,
        fName: String?,
        lName: String?,
        eMail: String?
    ): PaymentMethodCreateParams? {
        var params: PaymentMethodCreateParams? = null
        // The card is checked first. Name and email checks run only for a valid card and stop at
        // the first failing field, so each call posts at most one message.
        if (paymentMethodCard != null && card != null && card.validateCard()) {
            if (fName.isNullOrBlank()) {
                mError.postValue("Enter First Name")
            } else if (lName.isNullOrBlank()) {
                mError.postValue("Enter Last Name")
            } else if (eMail.isNullOrBlank() || !Patterns.EMAIL_ADDRESS.matcher(eMail)
                    .matches()
            ) {
                mError.postValue("Enter Valid Email")
            } else {
                // The billing name joins first and last name with a space, so "Ann" and "Lee"
                // become "Ann Lee".
                params = PaymentMethodCreateParams.create(
                    card = paymentMethodCard,
                    billingDetails = PaymentMethod.BillingDetails(email = eMail, name = "$fName $lName")
                )
            }
        } else {
            mError.postValue("Incorrect card. Please correct errors and try again")
        }
        // A null return means a message has already been posted to mError.
        return params
    }

    internal fun createPaymentMethod(
        params: PaymentMethodCreateParams,
        listener: (paymentMethod: PaymentMethod?) -> Unit
    ) {
        PPSSDK.stripe.createPaymentMethod(params, callback = object : ApiResultCallback<PaymentMethod> {
            override fun onSuccess(result: PaymentMethod) {
                listener(result)
            }

            // The listener still gets called with null after the error is posted, so the caller is
            // told the attempt ended.
            override fun onError(e: Exception) {
                mError.postValue(e.message)
                listener(null)
            }
        })
    }

    internal fun sendCardToService(cardId:String, listener: (response: CreditCardRegisterResponse) -> Unit) {
        // A new scope on the IO dispatcher keeps the network call off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                _repository.registerCreditCard(cardId)
            } catch (_: Throwable) {
                mError.postValue("Problem while trying to save card.")
                return@launch
            }
            // The listener is switched to the main thread so it can update views.
            withContext(Dispatchers.Main) {
                listener(response)
            }
        }
    }
}
