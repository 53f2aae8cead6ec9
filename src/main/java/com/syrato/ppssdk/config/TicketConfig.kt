package com.syrato.ppssdk.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.GooglePayJsonFactory
import com.stripe.android.PaymentConfiguration
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.GooglePayCard
import org.json.JSONObject
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Google Pay through the Play services client, with Stripe as the token gateway. Without Play
 * services it is never ready.
 */
class TicketConfig(private val context: Context) {

    /**
     * Built on first use, after PPSSDK.initialize has set up Stripe. A live Stripe key pays in
     * Google Pay's production environment, any other key in its test environment.
     */
    private val paymentsClient by lazy {
        val live = PaymentConfiguration.getInstance(context).publishableKey.startsWith("pk_live")
        Wallet.getPaymentsClient(
            context,
            Wallet.WalletOptions.Builder()
                .setEnvironment(if (live) WalletConstants.ENVIRONMENT_PRODUCTION else WalletConstants.ENVIRONMENT_TEST)
                .build()
        )
    }
    private val jsonFactory by lazy { GooglePayJsonFactory(context) }

    private val _completion = MutableLiveData<CardModel?>()

    /**
     * A GooglePayCard holding the Stripe token of the last payment, or null.
     */
    val completion: LiveData<CardModel?> = _completion

    suspend fun isReadyToPay(): Boolean {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return false
        }
        val request = IsReadyToPayRequest.fromJson(jsonFactory.createIsReadyToPayRequest().toString())
        return suspendCoroutine { continuation ->
            paymentsClient.isReadyToPay(request).addOnCompleteListener {
                continuation.resume(it.isSuccessful && it.result == true)
            }
        }
    }

    /**
     * Opens the Google Pay sheet for amount, e.g. "12.50"; the result comes back through the
     * activity's onActivityResult to handleResponse.
     */
    fun payWithGoogle(activity: Activity, amount: String) {
        val cents = amount.toBigDecimalOrNull()?.movePointRight(2)?.toInt() ?: return
        val request = jsonFactory.createPaymentDataRequest(
            GooglePayJsonFactory.TransactionInfo(
                PPSSDK.brand.currencyName.uppercase(Locale.ROOT),
                GooglePayJsonFactory.TransactionInfo.TotalPriceStatus.Final,
                totalPrice = cents
            ),
            merchantInfo = GooglePayJsonFactory.MerchantInfo(PPSSDK.brand.merchantName)
        )
        AutoResolveHelper.resolveTask(
            paymentsClient.loadPaymentData(PaymentDataRequest.fromJson(request.toString())),
            activity,
            LOAD_PAYMENT_DATA_REQUEST_CODE
        )
    }

    /**
     * False for any other request code. A paid result posts its Stripe token id to completion;
     * cancel and error post nothing.
     */
    fun handleResponse(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != LOAD_PAYMENT_DATA_REQUEST_CODE) return false
        if (resultCode == Activity.RESULT_OK) {
            data?.let { PaymentData.getFromIntent(it) }?.let {
                val token = JSONObject(it.toJson()).getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData").getString("token")
                _completion.value = GooglePayCard(JSONObject(token).getString("id"))
            }
        }
        return true
    }

    /**
     * Called from background threads, so the value is posted.
     */
    fun clearOldPayment() {
        _completion.postValue(null)
    }

    companion object {
        private const val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    }
}
