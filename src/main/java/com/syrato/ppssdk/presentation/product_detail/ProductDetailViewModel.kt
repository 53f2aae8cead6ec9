/*
 * Backs the product detail screen: detail loads the product for eventId, cartCount tracks the cart
 * size, and four broadcast receivers turn cart lock, unlock, error and size-change broadcasts into
 * LiveData. The receivers deliver only between registerReceivers and unregisterReceivers with the
 * same context. item must be set before detail is first observed, because the loader reads it only
 * once.
 */
package com.syrato.ppssdk.presentation.product_detail

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.third_party.DetailModel
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.ArgumentsName
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers

internal class ProductDetailViewModel(private val eventId: String) : BaseViewModel() {
    private val _ppsRepository = PPSRepository()
    /**
     * Starts at 0 and is the one source that cartCount forwards. Both the initial size read and
     * the size-change receiver write to it.
     */
    private val _cartCount = MutableLiveData(0)

    // Emits the cached item first, then the freshly loaded product detail
    internal val detail = liveData(Dispatchers.IO) {
        // The builder block runs when detail first gains an active observer, so item is read then;
        // setting item later does not emit it.
        val data = item

        if (data != null) emit(data)

        // runCatching turns a failed load into a Result, so a failure goes to handleError and
        // observers keep only the cached item, if there was one.
        val request = runCatching { _ppsRepository.loadProductDetail(eventId) }
        request.exceptionOrNull()?.let { handleError(it) }

        if (request.isSuccess) {
            emit(request.getOrThrow())
        }
    }

    private val _refreshLocked = MutableLiveData<List<Pair<String, String>>>(listOf())
    private val _lockReceiver =
        KotlinBroadcastReceiver { _, intent ->
            val items =
                intent?.getSerializableExtra(ArgumentsName.CART_LOCK) as? ArrayList<Pair<String, String>>

            _refreshLocked.postValue(items ?: listOf())
        }
    internal val refreshLocked: LiveData<List<Pair<String, String>>> =
        _refreshLocked

    private val _refreshUnlocked = MutableLiveData<List<Pair<String, String>>>(listOf())
    private val _unlockReceiver =
        KotlinBroadcastReceiver { _, intent ->
            val items =
                intent?.getSerializableExtra(ArgumentsName.CART_UNLOCK) as? ArrayList<Pair<String, String>>

            _refreshUnlocked.postValue(items ?: listOf())
        }
    internal val refreshUnlocked: LiveData<List<Pair<String, String>>> =
        _refreshUnlocked

    private val _errorReceiver =
        KotlinBroadcastReceiver { _, intent ->
            val error = intent?.getStringExtra(ArgumentsName.CART_ERROR)
            // A missing message is posted as an empty string.
            mError.postValue(error ?: "")
        }
    internal val cartCount = liveData(Dispatchers.IO) {
        _cartCount.postValue(PPSSDK.cartManager.getCartSize())

        // The stored size is posted first; emitSource then forwards every later value of
        // _cartCount, including those from _cartChangeReceiver.
        emitSource(_cartCount)
    }
    private val _cartChangeReceiver = KotlinBroadcastReceiver { _, intent ->
        val cartSize = intent?.getIntExtra(ArgumentsName.CART_SIZE_CHANGE, 0) ?: 0

        _cartCount.postValue(cartSize)
    }

    /**
     * Cached detail that detail emits before the network result.
     */
    internal var item: DetailModel? = null

    /**
     * Until this runs, none of the four receivers deliver, so the lock, unlock, error and
     * cart-size values stay at their initial values.
     */
    internal fun registerReceivers(context: Context?) {
        _lockReceiver.register(context, IntentAction.CART_LOCK_ACTION)
        _unlockReceiver.register(context, IntentAction.CART_UNLOCK_ACTION)
        _errorReceiver.register(context, IntentAction.CART_ERROR_ACTION)
        _cartChangeReceiver.register(context, IntentAction.CART_SIZE_CHANGE_ACTION)
    }

    internal fun unregisterReceivers(context: Context?) {
        _lockReceiver.unregister(context)
        _unlockReceiver.unregister(context)
        _errorReceiver.unregister(context)
        _cartChangeReceiver.unregister(context)
    }
}
