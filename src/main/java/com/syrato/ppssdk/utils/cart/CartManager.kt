/*
 * Keeps a cached cart in memory, loads and changes it through PPSRepository, and reports results
 * to the rest of the app as broadcast intents limited to this package. Single quantity changes
 * from updateItem are gathered in a shared queue. After one second with no new changes, a
 * main-looper handler sends them, broadcasting the affected items as locked while the requests run
 * and as unlocked afterwards. Loads, donation, promo codes and multi-item updates call the
 * repository directly and replace the cache on success. Most success paths end in broadcastCart,
 * which sends cart-changed, success/failed and size-changed intents in that order, while failures
 * go out as cart-error intents carrying a message.
 */
package com.syrato.ppssdk.utils.cart

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.syrato.ppssdk.extensions.customErrorMsg
import com.syrato.ppssdk.models.ServerError
import com.syrato.ppssdk.models.cart.CartModel
import com.syrato.ppssdk.models.cart.UpdateCart
import com.syrato.ppssdk.models.tickets.TimeSlotFromCart
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.ArgumentsName
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.parse.Parser
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class CartManager(val context: Context) {
    private val _repository = PPSRepository()
    /**
     * Null until a load succeeds and again after clearCart or clear; the size and quantity methods
     * read it without any network call.
     */
    private var _cart: CartModel? = null
    /**
     * Item id and time slot pairs whose queued update is being sent right now; CartUpdateHandler
     * fills and empties it and isLocked reads it.
     */
    private val _lockedItems = ArrayList<Pair<String, String?>>()
    // Keyed by item id plus time slot; shared by the main thread and the sending coroutine, so
    // every access holds its lock.
    private val _requestQueue = HashMap<Pair<String, String?>, Pair<Int, String?>>()
    /**
     * Created on the first updateItem call; it holds the manager only weakly.
     */
    private val _requestHandler by lazy { CartUpdateHandler(WeakReference(this)) }
    /**
     * A failed fetch is swallowed, so the size then comes from whatever cart was cached before;
     * nothing is broadcast here.
     */
    suspend fun getCartSize(): Int {
        runCatching {
            _repository.loadCurrentCart()
        }.getOrNull()?.let {
            _cart = it
        }
        return calculateCartSizeInternal()
    }

    fun getCartSizeCached(): Int {
        return calculateCartSizeInternal()
    }

    fun loadCart() {
        loadCartInternal()
    }

    /**
     * Matches cart lines on variantId, but each result carries the line's own id as productId.
     * Null time fields become empty strings, and entries that TimeSlotFromCart reports as empty
     * are dropped. With no cached cart the list is empty.
     */
    internal fun getTimeSlotsFor(productId: String): List<TimeSlotFromCart> {
        return _cart?.selectedProducts
            ?.filter {
                it.variantId.toString() == productId
            }
            ?.map {
                TimeSlotFromCart(
                    it.selectedTime ?: "",
                    it.selectedTimeId ?: "",
                    productId = it.id.toString()
                )
            }
            ?.filter {
                it.isEmpty() == false
            } ?: emptyList()
    }

    /**
     * Loads only when nothing is cached, so an older cached cart is returned as is; a failed load
     * gives null without any broadcast.
     */
    suspend fun getOrLoadCart(): CartModel? {
        if (_cart != null)
            return _cart
        runCatching {
            _repository.loadCurrentCart()
        }.getOrNull()?.let {
            _cart = it
        }
        return _cart
    }

    /**
     * Only the expiration and update times are copied onto the cached cart, so its other fields
     * keep their cached values. With no cached cart the non-null assertion throws inside
     * runCatching, the refresh is skipped, and the broadcast afterwards sends nothing because
     * broadcastCart needs a cached cart.
     */
    suspend fun refreshCart() {
        val identifier = _cart?.identifier
        runCatching {
            _repository.refreshCart(identifier!!)
        }.getOrNull()?.let { refreshedCart ->
            _cart?.apply {
                expirationDate = refreshedCart.expirationDate
                updatedAt = refreshedCart.updatedAt
            }
        }

        updateCartAndBroadcast(_cart)
    }

    /**
     * Sends size zero directly, since broadcastCart would send nothing once the cache is null.
     */
    fun clearCart() {
        _cart = null
        broadcastCartSizeChanged(0)
    }

    suspend fun setDonation(value: String, onResult: (Throwable?) -> Unit) {
        // Without a cached cart this returns without ever calling onResult.
        val identifier = _cart?.identifier ?: return
        runCatching {
            _repository.setDonation(identifier, value)
        }
            .onSuccess {
                _cart = it
                broadcastCart()
                onResult.invoke(null)
            }
            .onFailure {
                onResult.invoke(it)
            }
    }

    /**
     * Without a cached cart this returns silently. On an HTTP failure the error body is read on
     * the IO dispatcher and parsed as ServerError, and its message is preferred over the
     * exception's. The error broadcast itself is sent from the main dispatcher.
     */
    suspend fun addPromoCode(code: String) {
        val identifier = _cart?.identifier ?: return
        runCatching {
            _repository.addPromoCode(identifier, code)
        }
            .onSuccess {
                _cart = it
                broadcastCart()
            }
            .onFailure { error ->
                withContext(Dispatchers.IO) {
                    val errorBody = (error as? HttpException)?.response()?.errorBody()?.string()
                    if (errorBody != null) {
                        val serverError = Parser.fromJson(errorBody, ServerError::class.java)
                        withContext(Dispatchers.Main) {
                            broadcastError(serverError?.errorMessage ?: error.localizedMessage)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            broadcastError(error.localizedMessage)
                        }
                    }
                }
            }
    }

    /**
     * Follows the same success and error path as addPromoCode, calling the removal endpoint
     * instead.
     */
    suspend fun removeDiscountCode(code: String) {
        val identifier = _cart?.identifier ?: return
        runCatching {
            _repository.removeDiscountCode(identifier, code)
        }
            .onSuccess {
                _cart = it
                broadcastCart()
            }
            .onFailure { error ->
                withContext(Dispatchers.IO) {
                    val errorBody = (error as? HttpException)?.response()?.errorBody()?.string()
                    if (errorBody != null) {
                        val serverError = Parser.fromJson(errorBody, ServerError::class.java)
                        withContext(Dispatchers.Main) {
                            broadcastError(serverError?.errorMessage ?: error.localizedMessage)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            broadcastError(error.localizedMessage)
                        }
                    }
                }
            }
    }

    fun updateItem(itemId: String, newValue: Int, dateSlotId: String?) {
        // A later call for the same item and slot overwrites the pending quantity, and each call
        // restarts the one-second wait.
        synchronized(_requestQueue) { _requestQueue[itemId to dateSlotId] = newValue to dateSlotId }
        _requestHandler.delayRequest()
    }

    /**
     * Runs in its own IO scope, so it returns at once and the result arrives only by broadcast. It
     * bypasses the queue and the locks. Analytics is logged for each item that has a product
     * variant, and only after the whole batch succeeds.
     */
    fun updateMulti(items: List<UpdateCart>) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                _repository.updateMultiCart(items)
            }
                .onSuccess { cart ->

                    items.forEach {
                        if (it.product_variant != null)
                            Analytics.log(
                                FirebaseEventLog.QuantityUpdate(
                                    it.product_variant,
                                    it.new_count
                                )
                            )
                    }
                    updateCartAndBroadcast(cart)
                }
                .onFailure {
                    broadcastError(it.customErrorMsg())
                }
        }
    }

    fun quantityFor(id: String, timeSlotId: String?): Int {
        // A pending queued quantity for this item and slot takes priority over the cart, so the UI
        // shows the value that is about to be sent.
        return synchronized(_requestQueue) { _requestQueue[id to timeSlotId] }?.first
            ?: _cart
                ?.selectedProducts
                ?.find { it.variantId.toString() == id && it.selectedTimeId == timeSlotId }
               ?.selectedProductsCount ?: 0
    }

    /**
     * True only for items in the batch the handler is sending now, not for items still waiting in
     * the queue.
     */
    fun isLocked(id: String, timeSlotId: String?): Boolean {
        return _lockedItems.contains(Pair(id, timeSlotId))
    }

    /**
     * Failures broadcast the exception's plain message, whereas updateMulti and the handler use
     * customErrorMsg.
     */
    private fun loadCartInternal() {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                _repository.loadCurrentCart()
            }.onFailure {
                broadcastError(it.message)
            }.onSuccess {
                updateCartAndBroadcast(it)
            }
        }
    }

    /**
     * Sums selectedProductsCount over all cart lines: a line with 3 and another with 2 give 5.
     * With no cart or no lines the result is 0.
     */
    private fun calculateCartSizeInternal(): Int =
        _cart?.let { cart ->
            var count = 0
            cart.selectedProducts?.forEach { product ->
                count += product.selectedProductsCount
            }
            count
        } ?: 0

    /**
     * A null cart keeps the current cache, but broadcastCart still runs with the given success and
     * failed lists.
     */
    private fun updateCartAndBroadcast(
        cart: CartModel?,
        success: List<String> = emptyList(),
        failed: List<String> = emptyList()
    ) {
        cart?.let {
            _cart = it
        }
        broadcastCart(success, failed)
    }

    internal fun broadcastError(error: String?) {
        val intent = Intent(IntentAction.CART_ERROR_ACTION)
        intent.putExtra(ArgumentsName.CART_ERROR, error)
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    /**
     * Sends nothing when no cart is cached. Otherwise the cart and its size go out with the
     * success and failed ids, then the same ids on their own action, then the size on the
     * size-change action, so each kind of listener gets its own intent.
     */
    private fun broadcastCart(
        success: Collection<String> = emptyList(),
        failed: Collection<String> = emptyList()
    ) {
        _cart?.let { cart ->
            val intent = Intent(IntentAction.CART_CHANGED_ACTION)
            intent.putExtra(ArgumentsName.CART_OBJ, cart)
            intent.putExtra(ArgumentsName.CART_SIZE, calculateCartSizeInternal())
            intent.putStringArrayListExtra(
                ArgumentsName.CART_SUCCESS,
                ArrayList(success)
            )
            intent.putStringArrayListExtra(ArgumentsName.CART_FAILED, ArrayList(failed))
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
            broadcastSuccessAndFailed(success, failed)
            broadcastCartSizeChanged(calculateCartSizeInternal())
        }
    }

    /**
     * Used by clearCart with 0 and by broadcastCart with the computed size.
     */
    private fun broadcastCartSizeChanged(size: Int) {
        val intent = Intent(IntentAction.CART_SIZE_CHANGE_ACTION)
        intent.putExtra(ArgumentsName.CART_SIZE_CHANGE, size)
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    private fun broadcastSuccessAndFailed(
        success: Collection<String> = emptyList(),
        failed: Collection<String> = emptyList()
    ) {
        val intent = Intent(IntentAction.CART_SUCCESS_FAILED_ACTION)
        intent.putStringArrayListExtra(
            ArgumentsName.CART_SUCCESS,
            ArrayList(success)
        )
        intent.putStringArrayListExtra(ArgumentsName.CART_FAILED, ArrayList(failed))
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    /**
     * The pairs go out as one serializable list, so receivers get each item id together with its
     * slot.
     */
    private fun broadcastLockedItems(locked: Collection<Pair<String, String?>> = emptyList()) {
        val intent = Intent(IntentAction.CART_LOCK_ACTION)
        intent.putExtra(ArgumentsName.CART_LOCK, ArrayList(locked))
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    private fun broadcastUnlockedItems(locked: Collection<Pair<String, String?>> = emptyList()) {
        val intent = Intent(IntentAction.CART_UNLOCK_ACTION)
        intent.putExtra(ArgumentsName.CART_UNLOCK, ArrayList(locked))
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    /**
     * Unlike clearCart, this sends no size-zero intent; it drops the cache and starts a background
     * reload whose result or error is broadcast.
     */
    fun clear() {
        _cart = null
        loadCart()
    }

    /**
     * Messages arrive on the main thread because the handler uses the main looper, while each
     * batch is sent from an IO coroutine.
     */
    private class CartUpdateHandler(val cartManager: WeakReference<CartManager>) :
        Handler(Looper.getMainLooper()), CoroutineScope {
        /**
         * Set while a batch is in flight; a message arriving then is postponed by another second,
         * so a new batch waits for the current one to finish.
         */
        private var isWorking = false

        // restarts the one-second wait so rapid changes are sent as one batch
        fun delayRequest() {
            removeMessages(0)
            sendEmptyMessageDelayed(0, 1000)
        }

        override fun handleMessage(msg: Message) {
            if (isWorking) {
                delayRequest()
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                // If the manager has been garbage collected, the batch is abandoned and isWorking
                // stays false.
                val repository = cartManager.get()?._repository ?: return@launch
                isWorking = true // lock
                val queue = cartManager.get()?._requestQueue
                    ?: HashMap<Pair<String, String?>, Pair<Int, String?>>()

                // The queue is copied and cleared under its lock in one step, so that updateItem
                // calls made meanwhile or during sending go into the next batch instead of being
                // lost.
                val lockedForSending = synchronized(queue) {
                    HashMap<Pair<String, String?>, Pair<Int, String?>>(queue).also { queue.clear() }
                }
                // Locks are keyed by item id plus time slot, matching isLocked and the queue.
                val lockedIds =
                    lockedForSending.map {
                        // value.second holds the same slot as key.second, because updateItem
                        // stores the slot in both.
                        Pair(it.key.first, it.value.second)
                    }
                if (lockedIds.isNotEmpty())
                    cartManager.get()?._lockedItems?.addAll(lockedIds)
                cartManager.get()?.broadcastLockedItems(lockedIds) // broadcast for loading

                var updatedCart: CartModel? = null
                var success = ArrayList<String>()
                var failed = ArrayList<String>()
                val errors = ArrayList<String?>()

                // Requests run one after another. Each successful response replaces updatedCart, so
                // the cart from the last success is the one kept. Every failure adds its id to
                // failed and, if an exception is present, a message to errors.
                lockedForSending.forEach {  // for each request
                    // Logged before the request is sent, so analytics also records attempts that
                    // fail.
                    Analytics.log(FirebaseEventLog.QuantityUpdate(it.key.first, it.value.first))
                    val res =
                        runCatching {
                            // For example, a queue entry ("A", "s1") with value (2, "s1") is sent
                            // as updateCart("A", 2, "s1").
                            repository.updateCart(it.key.first, it.value.first, it.value.second)
                        } //send request
                    val cart = res.getOrNull()
                    if (cart != null) {
                        success.add(it.key.first)
                        updatedCart = cart
                    } else {
                        failed.add(it.key.first)
                        res.exceptionOrNull()?.let { error ->
                            errors.add(error.customErrorMsg())
                        }
                    }
                }
                // All messages from the batch go out in one error intent, joined with commas.
                if (errors.isNotEmpty())
                    cartManager.get()?.broadcastError(errors.joinToString())
                cartManager.get()?._lockedItems?.removeAll(lockedIds)
                cartManager.get()?.broadcastUnlockedItems(lockedIds) // unlock all items
                // updatedCart stays null when every request fails. The cached cart is then kept,
                // but the success and failed lists are still broadcast.
                cartManager.get()
                    ?.updateCartAndBroadcast(updatedCart, success, failed) // update cart
                // Reset only after the final broadcast, so a handler message that arrives earlier
                // is postponed again until the batch ends.
                isWorking = false
            }
        }

        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO
    }
}
