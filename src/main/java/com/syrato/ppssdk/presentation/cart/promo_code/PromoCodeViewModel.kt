/*
 * Checks a promo code locally, hands non-blank codes to the cart manager on an IO coroutine, and
 * learns the result only through broadcasts. registerReceivers must run before addPromoCode and
 * unregisterReceivers when the screen goes away; otherwise the cart-changed and cart-error
 * broadcasts never reach success or mError.
 */
package com.syrato.ppssdk.presentation.cart.promo_code

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.utils.ArgumentsName
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver
import com.syrato.ppssdk.utils.view_models.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PromoCodeViewModel : BaseViewModel() {

    private val _success = MutableLiveData(false)
    internal val success: LiveData<Boolean> = _success

    private val _changeCartReceiver = KotlinBroadcastReceiver { _, intent ->
        intent?.let {
            // Any non-null cart-changed intent counts as success, and its extras are not read.
            _success.postValue(true)
        }
    }

    private val _errorReceiver = KotlinBroadcastReceiver { _, intent ->
        intent?.getStringExtra(ArgumentsName.CART_ERROR)?.let {
            if (it.isNotBlank()) {
                // A missing or blank error extra is dropped, so no empty message is posted.
                mError.postValue(it)
            }
        }
    }

    internal fun addPromoCode(code: String) {
        if (code.isBlank()) {
            // A blank code never reaches the cart manager.
            mError.postValue("Promo Code is empty.")
        } else {
            viewModelScope.launch(Dispatchers.IO){
                PPSSDK.cartManager.addPromoCode(code)
            }
        }
    }

    internal fun registerReceivers(context: Context?) {
        _changeCartReceiver.register(context, IntentAction.CART_CHANGED_ACTION)
        _errorReceiver.register(context, IntentAction.CART_ERROR_ACTION)
    }

    internal fun unregisterReceivers(context: Context?){
        _changeCartReceiver.unregister(context)
        _errorReceiver.unregister(context)
    }
}
