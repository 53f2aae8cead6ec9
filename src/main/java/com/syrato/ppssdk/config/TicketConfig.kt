package com.syrato.ppssdk.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.GooglePayCard
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Google Pay through the Google Pay client, with Stripe as the payment gateway: the payment token
 * it returns is a Stripe token, paid through the server like a card token.
 */
class TicketConfig(context: Context) {

    private val publishableKey = PaymentConfiguration.getInstance(context).publishableKey

    private val paymentsClient = Wallet.getPaymentsClient(
        context,
        Wallet.WalletOptions.Builder().setEnvironment(
            // A live Stripe key pays for real; a test key uses Google Pay's test environment.
            if (publishableKey.startsWith("pk_live")) WalletConstants.ENVIRONMENT_PRODUCTION else WalletConstants.ENVIRONMENT_TEST
        ).build()
    )

    private val _completion = MutableLiveData<CardModel?>()

    /**
     * The card of a finished Google Pay payment, or null.
     */
    val completion: LiveData<CardModel?> = _completion

    suspend fun isReadyToPay(): Boolean = suspendCoroutine { continuation ->
        paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(baseRequest().toString()))
            .addOnCompleteListener { continuation.resume(it.isSuccessful && it.result == true) }
    }

    /**
     * Opens the Google Pay sheet for the amount, e.g. "24.50"; the result comes back through the
     * activity's onActivityResult to [handleResponse].
     */
    fun payWithGoogle(activity: Activity, amount: String) {
        val request = baseRequest().apply {
            getJSONArray("allowedPaymentMethods").getJSONObject(0).apply {
                getJSONObject("parameters")
                    .put("billingAddressRequired", true)
                    .put("billingAddressParameters", JSONObject().put("format", "MIN"))
                put("tokenizationSpecification", JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", JSONObject()
                        .put("gateway", "stripe")
                        .put("stripe:version", Stripe.API_VERSION)
                        .put("stripe:publishableKey", publishableKey)))
            }
            put("transactionInfo", JSONObject()
                .put("totalPrice", amount)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", PPSSDK.brand.currencyName.uppercase()))
            put("merchantInfo", JSONObject().put("merchantName", PPSSDK.brand.merchantName))
            put("emailRequired", true)
        }
        AutoResolveHelper.resolveTask(
            paymentsClient.loadPaymentData(PaymentDataRequest.fromJson(request.toString())),
            activity,
            LOAD_PAYMENT_DATA_REQUEST_CODE
        )
    }

    /**
     * Takes the result of the Google Pay sheet: true for its own request code. A paid result posts
     * its Stripe token and the payer's names and email on [completion]; a cancelled or failed one
     * posts nothing.
     */
    fun handleResponse(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != LOAD_PAYMENT_DATA_REQUEST_CODE) return false
        val paymentData = data?.let { PaymentData.getFromIntent(it) }
        if (resultCode == Activity.RESULT_OK && paymentData != null) {
            val json = JSONObject(paymentData.toJson())
            val method = json.getJSONObject("paymentMethodData")
            // The Stripe gateway's token is itself JSON; its id is the Stripe token id.
            val token = JSONObject(method.getJSONObject("tokenizationData").getString("token"))
            val name = method.optJSONObject("info")?.optJSONObject("billingAddress")?.optString("name").orEmpty()
            _completion.postValue(
                GooglePayCard(token.getString("id"), name.substringBefore(" "), name.substringAfter(" ", ""), json.optString("email"))
            )
        }
        return true
    }

    /**
     * Called from background threads, so the value is posted.
     */
    fun clearOldPayment() {
        _completion.postValue(null)
    }

    /**
     * Google Pay API 2.0: cards of the usual networks, by card number or device token.
     */
    private fun baseRequest() = JSONObject()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0)
        .put("allowedPaymentMethods", JSONArray().put(JSONObject()
            .put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA")))))

    private companion object {
        const val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    }
}
