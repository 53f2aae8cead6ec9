/*
 * Holds the state of a combo detail screen: the combo taken from the navigation bundle, the cart
 * count, whether adding to the cart is allowed, and a progress flag. addToCart sends one update
 * per ticket to the cart manager and turns progress on. The two receivers, set up through
 * registerReceivers, turn progress off again and post either the new cart size or an error.
 */
package com.syrato.ppssdk.presentation.combo_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cart.UpdateCart
import com.syrato.ppssdk.models.combo.ComboDetailModel
import com.syrato.ppssdk.utils.ArgumentsName
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers

class ComboDetailViewModel(bundle: Bundle) : BaseViewModel() {
    private val _detail = MutableLiveData<ComboDetailModel>()
    private val _cartCount = MutableLiveData(0)
    private val _addToCartReady = MutableLiveData(false)
    private val _progress = MutableLiveData(false)

    internal val detail: LiveData<ComboDetailModel> = _detail
    /**
     * Reads the current size from the cart manager on the IO dispatcher, then mirrors _cartCount
     * so that later receiver posts reach observers.
     */
    internal val cartCount = liveData(Dispatchers.IO) {
        with(_cartCount) {
            postValue(PPSSDK.cartManager.getCartSize())
            emitSource(this)
        }
    }
    internal val refreshButton: LiveData<Boolean> = _addToCartReady
    internal val progress: LiveData<Boolean> = _progress

    init {
        val args = ComboDetailFragmentArgs.fromBundle(bundle)
        _detail.postValue(args.combo)
    }

    private val _receiver = KotlinBroadcastReceiver { _, intent ->
        _progress.postValue(false)
        _cartCount.postValue(intent?.getIntExtra(ArgumentsName.CART_SIZE, 0) ?: 0)
    }

    private val _errorReceiver = KotlinBroadcastReceiver { _, intent ->
        _progress.postValue(false)
        mError.postValue(intent?.getStringExtra(ArgumentsName.CART_ERROR) ?: "")
    }

    internal fun registerReceivers(context: Context?) {
        _receiver.register(context, IntentAction.CART_CHANGED_ACTION)
        _errorReceiver.register(context, IntentAction.CART_ERROR_ACTION)
    }

    internal fun unregisterReceivers(context: Context?) {
        _receiver.unregister(context)
        _errorReceiver.unregister(context)
    }

    internal fun check() {
        // True only when every ticket either needs no date or has a non-blank selected date; a
        // null detail or ticket list gives false, an empty list gives true.
        val allRequired = _detail.value?.tickets?.all { !it.requireDate || !it.selectedDateId.isNullOrBlank() } ?: false
        _addToCartReady.postValue(allRequired)
    }

    internal fun addToCart() {
        // Skips the call while a request is running; a null value also counts as busy.
        if (_progress.value != false) return
        // Each ticket's quantity goes up by one, so a quantity of 2 is sent as 3.
        val updates = _detail.value?.tickets?.map { UpdateCart(it.quantity + 1, it.selectedDateId, it.id) }
        if (updates != null) {
            _progress.postValue(true)
            PPSSDK.cartManager.updateMulti(updates)
        } else {
            _progress.postValue(false)
        }
    }
}
