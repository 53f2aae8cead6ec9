/*
 * Keeps cart state for a cart screen by listening to three broadcasts (cart changes, cart lock,
 * cart errors) and republishing them as LiveData, and sends discount and donation removals to the
 * SDK cart manager on background threads. Receivers must be registered with a context before any
 * updates arrive, and unregistered with the same context afterwards. Broadcast and login errors
 * are posted to mError, while donation errors go to handleError.
 */
package com.syrato.ppssdk.presentation.cart

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cart.CartBroadcastModel
import com.syrato.ppssdk.models.cart.CartModel
import com.syrato.ppssdk.utils.ArgumentsName
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CartViewModel : BaseViewModel() {

    private val _cartManager = PPSSDK.cartManager
    private val _cart: MutableLiveData<CartBroadcastModel> = MutableLiveData()
    private val _locked: MutableLiveData<List<Pair<String, String>>> = MutableLiveData()

    internal val cart: LiveData<CartBroadcastModel> = _cart
    internal val locked: LiveData<List<Pair<String, String>>> = _locked

    /**
     * The discount code is recomputed before the cart is posted, so discountCode always reflects
     * the cart that observers receive next.
     */
    private val mCartReceiver = KotlinBroadcastReceiver { _, intent ->
        val cartBroadcast = CartBroadcastModel(intent)
        discountCode = findDiscountCode(cartBroadcast.cart)
        _cart.postValue(cartBroadcast)
    }

    /**
     * If the extra is missing or is not an ArrayList of pairs, the safe cast yields null and null
     * is posted to locked.
     */
    private val mCartLockReceiver = KotlinBroadcastReceiver { _, intent ->
        _locked.postValue(intent?.getSerializableExtra(ArgumentsName.CART_LOCK) as? ArrayList<Pair<String, String>>)
    }

    private val mCartErrorReceiver = KotlinBroadcastReceiver { _, intent ->
        val error = intent?.getStringExtra(ArgumentsName.CART_ERROR) ?: ""
        // An absent extra becomes an empty string, so both missing and blank messages are dropped
        // without touching mError.
        if (error.isNotBlank()) {
            mError.postValue(error)
        }
    }

    internal fun registerReceivers(context: Context?) {
        mCartReceiver.register(context, IntentAction.CART_CHANGED_ACTION)
        mCartLockReceiver.register(context, IntentAction.CART_LOCK_ACTION)
        mCartErrorReceiver.register(context, IntentAction.CART_ERROR_ACTION)
    }

    internal fun unregisterReceivers(context: Context?) {
        mCartReceiver.unregister(context)
        mCartLockReceiver.unregister(context)
        mCartErrorReceiver.unregister(context)
    }

    private var discountCode: String? = null
    internal fun removeDiscountCode(code: String) {
        // This uses a standalone IO scope rather than viewModelScope, so clearing the view model
        // does not cancel it. runCatching swallows failures, so analytics are logged only on
        // success.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                _cartManager.removeDiscountCode(code)
            }.onSuccess { Analytics.log(FirebaseEventLog.DiscountRemoved()) }
        }
    }

    /**
     * Returns the discountCode of the first offering of the first selected product that has any
     * offerings. For products [A with none, B with [X, Y]], the result is X's code. It returns
     * null when the cart, its products or all offerings are null or empty.
     */
    private fun findDiscountCode(cart: CartModel?): String? {
        cart?.selectedProducts?.forEach {
            if (!it.offerings.isNullOrEmpty()) {
                return it.offerings.first().discountCode
            }
        }
        return null
    }

    internal fun showLoginError() {
        mError.postValue("You have to be logged in!")
    }

    fun removeDonation() {
        viewModelScope.launch(Dispatchers.IO) {
            // The donation is set to "0.0". A non-null callback argument is switched to the main
            // thread before handleError receives it.
            PPSSDK.cartManager.setDonation("0.0") {
                it?.let {
                    viewModelScope.launch(Dispatchers.Main) {
                        handleError(it)
                    }
                }
            }
        }
    }
}
