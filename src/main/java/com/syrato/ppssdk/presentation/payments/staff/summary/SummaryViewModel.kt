/*
 * Runs the staff payment summary screen. It loads the cart, takes a card payment through the
 * Stripe connection, and then sends the returned token to the PPS server as an external charge.
 * loadCart must finish before pay, because pay and sendToServer both read the cart it stores. Each
 * payment and server event is added to logList for the UI to observe. A successful charge fills
 * orderSummary, logs analytics and clears the cart manager.
 */
package com.syrato.ppssdk.presentation.payments.staff.summary

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cart.CartModel
import com.syrato.ppssdk.models.cart.CartProductModel
import com.syrato.ppssdk.models.order.OrderSummaryModel
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.stripe.StripeLog
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SummaryViewModel(bundle: Bundle) : BaseViewModel() {
    private val _repository = PPSRepository()
    private val _logList = MutableLiveData<List<StripeLog>>(emptyList())

    internal val logList: LiveData<List<StripeLog>> = _logList
    /**
     * The first name, last name and email from these arguments go with the server charge.
     */
    internal val args: SummaryFragmentArgs = SummaryFragmentArgs.fromBundle(bundle)
    private var cart: CartModel? = null
    /**
     * This is captured when pay starts, so the purchased products can still be read after a
     * successful charge clears the cart manager.
     */
    internal var cartProducts: List<CartProductModel>? = null
        private set
    internal var orderSummary: OrderSummaryModel? = null
        private set

    internal fun pay() {
        // Converts the cart total to minor units. For example, "12.50" becomes 1250, and any
        // digits past the second decimal are dropped by toInt. The !! means a cart with a
        // finalAmount must already be loaded.
        val amount = cart?.finalAmount!!.toBigDecimal().movePointRight(2).toInt()
        val currencyName = PPSSDK.brand.currencyName

        // Save cart products before payment
        cartProducts = cart?.selectedProducts

        PPSSDK.stripeConnection.proceedPayment(
            total = amount,
            currency = currencyName,
            listener = {
                addLog(it)
                if (it.title == "processPayment.onSuccess" && it.success == true) {
                    // The listener sees every Stripe event, but only a successful processPayment
                    // event reaches the server. Its subtitle is used as the charge token.
                    sendToServer(it.subtitle)
                }
            }
        )
    }

    internal val readerNumber: String
        get() = PPSSDK.stripeConnection.readerNumber

    internal fun loadCart(listener: (cart: CartModel) -> Unit) {
        // The cart is fetched on an IO thread. Only a successful fetch is stored in cart and
        // passed on.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                PPSSDK.cartManager.getOrLoadCart()
            }.onSuccess {
                cart = it
                // Switches to the main thread so the listener runs on the UI thread. A null cart
                // posts an error instead of calling the listener.
                withContext(Dispatchers.Main) {
                    if (it != null) {
                        listener(it)
                    } else {
                        mError.postValue("Cart object is null!")
                    }
                }
            }
        }
    }

    private fun sendToServer(token: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // runCatching wraps both the cartId!! and the network call, so a missing cart
            // identifier takes the failure path. A null amount is sent as "0".
            val result: Result<OrderSummaryModel> = runCatching {
                val cartId = cart?.identifier
                val amount = cart?.finalAmount
                _repository.chargeExternal(
                    cartId = cartId!!,
                    token = token,
                    price = amount ?: "0",
                    fName = args.firstName,
                    lName = args.lastName,
                    email = args.email,
                )
            }

            result.onSuccess {
                orderSummary = it

                // success log
                addLog(
                    StripeLog(
                        title = "sendToPPSServer.onSuccess",
                        subtitle = "",
                        success = true,
                    ).append(it)
                )

                // log firebase: pay
                Analytics.log(
                    FirebaseEventLog.Pay(
                        start = PaymentRootDialog.mStartTime,
                        end = System.currentTimeMillis(),
                    )
                )

                // log firebase: paid
                Analytics.log(FirebaseEventLog.Paid(null))

                // clear cart
                PPSSDK.cartManager.clear()
            }

            // On failure, the message is logged and a Paid event is recorded with the error. The
            // cart is not cleared.
            result.onFailure {
                // failure log
                addLog(
                    StripeLog(
                        title = "sendToPPSServer.onFailure",
                        subtitle = it.localizedMessage ?: "",
                        success = false,
                    ).append(it)
                )

                // log firebase: paid
                Analytics.log(FirebaseEventLog.Paid(error = it.message))
            }
        }
    }

    /**
     * Builds a new list instead of changing the current one. postValue lets this run from IO
     * coroutines and from the Stripe listener.
     */
    private fun addLog(log: StripeLog) {
        val logs = _logList.value?.toMutableList() ?: mutableListOf()
        logs.add(log)
        _logList.postValue(logs)
    }

    /**
     * Copies both throwable messages into params, using an empty string when either is null. It
     * returns the same log so it can be chained.
     */
    private fun StripeLog.append(throwable: Throwable): StripeLog {
        params["localizedMessage"] = throwable.localizedMessage ?: ""
        params["message"] = throwable.message ?: ""
        return this
    }

    /**
     * Records the order summary fields in params, turning the status and product count into
     * strings.
     */
    private fun StripeLog.append(model: OrderSummaryModel): StripeLog {
        params["id"] = model.id
        params["createdAt"] = model.createdAt
        params["updatedAt"] = model.updatedAt
        params["baseAmount"] = model.baseAmount
        params["discountAmount"] = model.discountAmount
        params["taxAmount"] = model.taxAmount
        params["finalAmount"] = model.finalAmount
        params["identifier"] = model.identifier
        params["paymentStatus"] = model.paymentStatus.toString()
        params["selectedProductsCount"] =
            model.selectedProductsCount.toString()
        return this
    }

}
